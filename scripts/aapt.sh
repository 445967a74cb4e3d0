#!/usr/bin/env bash
# Called by Maven at generate-sources, after the AARs are copied into target/aars.
# Unpacks every AAR, puts its classes into target/classes (one copy of each class: the first
# one wins), makes R for the app and each library package with Debian's aapt, and writes the
# resource APK and the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf $out/aars/x $out/generated-sources/r
mkdir -p $out/classes $out/generated-sources/r $out/test-classes/com/android/tools

res=(-S src/main/res)
packages=()
for aar in $out/aars/*.aar; do
    dir=$out/aars/x/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qn "$jar" -d $out/classes
    done
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done

# What Debian's aapt (framework API 29) can't read in the newer libraries.
core=$(echo $out/aars/x/androidx.core.core-[0-9]*/res/values)
perl -0pi -e 's{<attr (?:format="\w+" )?name="(fontProviderFetchStrategy|fontProviderFetchTimeout|fontStyle)">.*?</attr>}{<attr name="$1"/>}gs' "$core/values.xml"
perl -pi -e 's{<attr name="android:lStar"/>}{<attr name="android_lStar" format="float"/>}' "$core/values.xml"
perl -pi -e 's{<id name="([^"]+)"/>}{<item type="id" name="$1"/>}g' $out/aars/x/androidx.lifecycle.lifecycle-runtime-*/res/values/values.xml

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/app.apk

cat > $out/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/app.apk
android_custom_package=com.welvevan.livetvindonesia
EOF
