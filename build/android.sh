#!/usr/bin/env bash
# Called by pom.xml (generate-sources) with target/ and java.home: puts the AARs' classes on the
# class paths, makes R and the resource package with Debian's aapt, and builds the native
# stand-in library (stubs/native).
set -euo pipefail
target=$1
javahome=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/unpacked" "$target/classes" "$target/test-classes" "$target/native" "$target/generated-sources/r"
res=()
pkgs=()
unpack() { # aar, classes folder
    dir=$target/unpacked/$(basename "$1" .aar)
    rm -rf "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
}
for aar in "$target"/aars/*.aar; do
    unpack "$aar" "$target/classes"
    if [ -d "$dir/res" ]; then
        # aapt v1 knows no <id name=".."/>, aapt2's short form.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "$target"/test-aars/*.aar; do
    if [ ! -e "$target/aars/$(basename "$aar")" ]; then unpack "$aar" "$target/test-classes"; fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" "${res[@]}" \
    -A "$root/src/main/assets" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
gcc -shared -fPIC -I"$javahome/include" -I"$javahome/include/linux" \
    -o "$target/native/libadadss.so" "$root/stubs/native/adadss.c"
