#!/bin/sh
# Unpacks the AAR libraries that maven-dependency-plugin copied to target/aar (classes into
# target/classes, res/ kept for aapt), then runs aapt over the app's and the libraries' resources:
# R classes into target/generated-sources/r, the resource package into target/resources.ap_.
set -e
base="$1"; target="$2"
aars="$target/aar"; classes="$target/classes"
mkdir -p "$classes" "$target/generated-sources/r"
res_args=""; packages=""
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args="$res_args -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="$packages:$pkg"
    fi
done
# Restores unpacked classes if target/classes was cleaned without target/aar.
[ -d "$classes/androidx/appcompat" ] || for jar in "$aars"/*/classes.jar; do unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" $res_args \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "com.dalnedor.android.namirialfeagui:com.dalnedor.android.namirialcamera$packages"
