#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of the support-library AARs on the
# class path, makes R for the app and every library package with Debian's aapt, and writes the
# resources APK and test_config.properties that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"

# unzip exits 11 when the -x pattern matches nothing (a jar without META-INF)
extract() { unzip -qqo "$1" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; }

res=() packages=()
for kind in main test; do
    into=$target/classes; [ $kind = test ] && into=$target/test-classes
    for aar in "$target"/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && extract "$jar" "$into"
        done
        [ $kind = main ] || continue
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
    done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=zenmerel.com.airwave_plus
PROPS
