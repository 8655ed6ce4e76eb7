#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): copies the classes of the unpacked AARs into the
# output folder, which is on the compile and test class path, and runs Debian's aapt over the app's and the AARs' resources to make R and the
# resource package that Robolectric loads.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$out/aar
framework=/usr/share/android-framework-res/framework-res.apk

for aar in "$aars"/*.aar; do
    [ -d "${aar%.aar}" ] || unzip -qo "$aar" -d "${aar%.aar}"
done
if [ ! -f "$out/classes/android/support/v7/app/AppCompatActivity.class" ]; then
    for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" '*.class' -d "$out/classes"
    done
fi

args=(-S "$root/src/main/res")
packages=()
for dir in "$aars"/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
[ -d "$root/src/main/assets" ] && args+=(-A "$root/src/main/assets")

mkdir -p "$out/generated-sources/r" "$out/generated-test-config/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/generated-test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_custom_package=de.tk.apps.android.diabetestagebuch
PROPS
