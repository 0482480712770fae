#!/usr/bin/env bash
# Android build steps Maven has no plugin for here:
# 1. the classes.jar (and libs/*.jar) of every AAR go into the output folders (test AARs into test-classes);
# 2. Debian's aapt compiles src/main/res with the AARs' res folders, writes R for the app, tjhybrid and
#    every AAR package, and the resource apk Robolectric reads;
# 3. com/android/tools/test_config.properties tells Robolectric where they are.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar folder, classes folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        # the test scope repeats the main AARs, already in the main output
        [ "$1" != "$target/aars/main" ] && [ -e "$target/aars/main/$(basename "$aar")" ] && continue
        dir=$target/aar/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
    done
    return 0
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages=com.qihoo.tjhybrid_android
for aar in "$target"/aars/main/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages=$packages:$pkg
done
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" -J "$gen" --custom-package com.qihoo.billkeeper --extra-packages "$packages" \
    -F "$target/resources.ap_"
# the checked-in com/qihoo/billkeeper/Manifest.java is the app's own
find "$gen" -name Manifest.java -delete

props=$target/test-classes/com/android/tools
mkdir -p "$props"
cat > "$props/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.qihoo.billkeeper
EOF
