#!/usr/bin/env bash
# Build step run by Maven at generate-sources (exec-maven-plugin), after copy-dependencies has put
# the AARs in target/aar/main and target/aar/test: unpacks each AAR, puts its classes where javac
# and surefire look (target/classes, target/test-classes), then links the app's resources with the
# AARs' resources through aapt into target/socialhub.ap_ and the R classes.
# Argument: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=()
for kind in main test; do
    out=target/classes
    [ "$kind" = test ] && out=target/test-classes
    mkdir -p "$out"
    for aar in target/aar/"$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=target/aars/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        rm -rf "$out/META-INF"
        if [ "$kind" = main ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I "$1" -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F target/socialhub.ap_
# aapt writes a Manifest.java for the declared permission; src holds com.galvenex.socialhub.Manifest.
find target/generated-sources/r -name Manifest.java -delete
