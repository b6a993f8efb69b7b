#!/usr/bin/env python3
"""Stand-in for the app's recipe server, which can't be had here.

Serves what ApiUrls builds, from its own data file (recipes.json beside it, or the path given
second): /settings, /categories, /search?keyword=&limit=&offset=, /category?id=, /detail?id=.
Lists come as {"list": [...], "toTal": n}; an unknown id, or a search or category with nothing in
it, answers 404 with a short message as the body. Binds 127.0.0.1 only.

Usage: recipe_server.py PORT [DATA_FILE]
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA_FILE = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'recipes.json')
with open(DATA_FILE, encoding='utf-8') as f:
    DATA = json.load(f)


def summary(recipe):
    return {'id': str(recipe['id']), 'name': recipe['name'], 'image': recipe['image']}


def page(found, limit, offset, missing):
    if not found:
        return 404, missing
    return 200, {'list': [summary(r) for r in found[offset:offset + limit]], 'toTal': len(found)}


def answer(path, query):
    arg = lambda name, default='': query.get(name, [default])[0]
    if path == '/settings':
        return 200, DATA['settings']
    if path == '/categories':
        return 200, DATA['categories']
    if path == '/search':
        keyword = arg('keyword').strip().lower()
        found = [r for r in DATA['recipes'] if keyword in r['name'].lower()]
        return page(found, int(arg('limit', '20')), int(arg('offset', '0')), 'No recipes found for "%s"' % keyword)
    if path == '/category':
        found = [r for r in DATA['recipes'] if r['category'] == arg('id')]
        return page(found, len(found), 0, 'No recipes in this category yet')
    if path == '/detail':
        for recipe in DATA['recipes']:
            if str(recipe['id']) == arg('id'):
                return 200, {k: v for k, v in recipe.items() if k != 'category'}
        return 404, 'Recipe not found'
    return 404, 'Not found'


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        try:
            code, body = answer(url.path, parse_qs(url.query, keep_blank_values=True))
        except ValueError:
            code, body = 400, 'Bad request'
        data = (body if isinstance(body, str) else json.dumps(body)).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', 'text/plain; charset=utf-8' if isinstance(body, str) else 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('recipe server on 127.0.0.1:%d' % server.server_address[1], flush=True)
    server.serve_forever()
