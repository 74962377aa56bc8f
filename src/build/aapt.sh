#!/usr/bin/env bash
# Run by Maven in generate-sources, from the project folder, after the AARs are copied to target/aars:
# puts each AAR's classes into target/classes, then makes R and target/resources.ap_ with aapt.
set -euo pipefail
out=target
if [ ! -f "$out/aars/.unpacked" ]; then
    mkdir -p "$out/classes"
    for aar in "$out"/aars/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
        done
    done
    touch "$out/aars/.unpacked"
fi

res=(-S src/main/res)
for dir in "$out"/aars/*/res; do
    if [ -n "$(ls -A "$dir")" ]; then res+=(-S "$dir"); fi
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat
