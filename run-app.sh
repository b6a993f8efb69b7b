#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) against the recipe server stand-in on this
# machine, and prints what MainActivity shows. PORT picks the stand-in's port (default 8765).
set -euo pipefail
cd "$(dirname "$0")"
bash build/deps.sh
port=${PORT:-8765}
python3 stubs/server/recipe_server.py "$port" &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false -Drecipe.url="http://127.0.0.1:$port/"
