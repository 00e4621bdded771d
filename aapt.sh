#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes in target/classes, and packages their resources with the app's through aapt
# into target/resources.ap_, writing each library's R class to target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res=()
pkgs=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
# The app's own R is the committed one, whose ids res/values/public.xml pins.
rm target/generated-sources/r/com/example/disabledpoint/R.java
