#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes into target/classes, links src/main/res with their resources by Debian's
# aapt into target/resources.ap_, writes the libraries' R classes to target/generated-sources/r
# and tells Robolectric where the app's manifest and resources are.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/*.aar; do
    d="$t/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
        # aapt v1 does not know three newer forms of the AARs' resources.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" --auto-add-overlay --extra-packages "$extra" -m -J "$t/generated-sources/r" \
    -F "$t/resources.ap_"
# The app's own R is the committed src/main/java/.../R.java.
rm -f "$t/generated-sources/r/com/zalratec/files/all/type/rtf/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.zalratec.files.all.type.rtf
PROPS
