#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path, links
# their resources and the app's with Debian's aapt, and writes Robolectric's
# test_config.properties. Called by Maven: build-res.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
aars=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
unpack() { # $1: archive, $2: folder, then the entries to take (all by default)
    if [ ! -d "$2" ]; then mkdir -p "$2" && (cd "$2" && jar xf "$1" "${@:3}"); fi
}
res=() packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    unpack "$aar" "$dir"
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    if [ -d "$dir/res" ]; then
        # aapt rejects <id name="x"/>: it wants <item type="id" name="x"/>.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
done
for aar in "$aars"/test/*.aar; do
    unpack "$aar" "${aar%.aar}"
    (cd "$target/test-classes" && jar xf "${aar%.aar}/classes.jar")
done
# android-all 14's framework resources declare android:lStar, which Debian's framework-res.apk lacks.
framework=$aars/android-all-14
unpack "$aars"/android-all-14-*.jar "$framework" AndroidManifest.xml resources.arsc
(cd "$framework" && jar cfM "$target/android-14.apk" AndroidManifest.xml resources.arsc)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" --auto-add-overlay --extra-packages "$extra" \
    -I "$target/android-14.apk" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=in.android.calculator
PROPS
