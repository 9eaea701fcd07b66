#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar/{main,test}: their classes go to target/classes
# (test-only ones to target/test-classes), and Debian's aapt makes R for the app and for every
# library package, with the same ids as target/resources.ap_, which Robolectric loads.
# usage: build/android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
mkdir -p "$target/aar-unpacked"
resources=()
packages=()
for scope in main test; do
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    mkdir -p "$classes"
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        [ "$scope" = test ] && [ -e "$target/aar/main/$(basename "$aar")" ] && continue
        dir="$target/aar-unpacked/$(basename "$aar" .aar)"
        if [ ! -e "$dir/.unpacked" ]; then
            rm -rf "$dir"
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
            done
            if [ -d "$dir/res" ]; then
                # aapt1 reads neither aapt2's <id name="x"/> nor the API 31 attributes that
                # Debian's framework-res (API 29) lacks.
                rm -rf "$dir/res/values-v31"
                find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
                    -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                    -e '/<attr name="android:lStar"\s*\/>/d' {} +
            fi
            touch "$dir/.unpacked"
        fi
        if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
            [ -d "$dir/res" ] && resources+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
generated="$target/generated-sources/r"
mkdir -p "$generated"
aapt package -f -m --auto-add-overlay \
    --custom-package com.lanlavel.futfly \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I "$framework" -J "$generated" -F "$target/resources.ap_"
# Robolectric's binary resources read these three.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lanlavel.futfly
PROPERTIES
