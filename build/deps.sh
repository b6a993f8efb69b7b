#!/usr/bin/env bash
# Installs the Debian packages that the build needs, where they are missing: aapt and the framework
# resources it builds against, unzip, gcc, python3 (the recipe server stand-in), Maven and a JDK.
set -euo pipefail
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
    || ! command -v unzip >/dev/null || ! command -v gcc >/dev/null || ! command -v python3 >/dev/null \
    || ! command -v mvn >/dev/null; then
    apt-get update -qq
    apt-get install -y -qq aapt android-framework-res unzip gcc python3 maven openjdk-17-jdk-headless >/dev/null
fi
