#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run by maven-antrun-plugin.
#   android.sh main <framework-res.apk>: the AARs' classes into target/classes, their res (fixed for
#     Debian's aapt v1) beside src/main/res into target/resources.ap_, and their R classes into
#     target/aapt-gen. The app's own R.java stays as written.
#   android.sh test: the test-only AARs' classes into target/test-classes.
set -euo pipefail
mode=$1
target=target

unpack_classes() { # aar, out dir
    local aar=$1 out=$2 tmp
    tmp=$(mktemp -d)
    unzip -q -o "$aar" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
    done
    rm -rf "$tmp"
}

if [ "$mode" = test ]; then
    mkdir -p "$target/test-classes"
    for aar in "$target"/test-aars/*.aar; do
        [ -e "$aar" ] || continue
        [ -e "$target/aars/$(basename "$aar")" ] && continue
        unpack_classes "$aar" "$target/test-classes"
    done
    exit 0
fi

framework=$2
res="$target/aar-res"
rm -rf "$res" "$target/aapt-gen"
mkdir -p "$res" "$target/aapt-gen" "$target/classes"
packages=()
sources=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unpack_classes "$aar" "$target/classes"
    mkdir -p "$res/$name"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$res/$name" 2>/dev/null || true
    [ -d "$res/$name/res" ] && [ -n "$(ls -A "$res/$name/res")" ] || continue
    find "$res/$name/res" -path '*/values*/*.xml' -exec sed -E -i \
        -e 's#<id name="#<item type="id" name="#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar_placeholder"/>#g' {} +
    find "$res/$name/res" -path '*/layout*/*.xml' -exec sed -E -i 's#"@id/#"@+id/#g' {} +
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$res/$name/AndroidManifest.xml" | head -1)")
    sources+=(-S "$res/$name/res")
done

first=${packages[0]}
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${sources[@]}" --auto-add-overlay \
    -I "$framework" -F "$target/resources.ap_" -J "$target/aapt-gen" \
    --custom-package "$first" --extra-packages "$extra"
find "$target/aapt-gen" -name R.java -exec sed -i 's/ColorStateListItem_android_lStar_placeholder/ColorStateListItem_android_lStar/' {} +
