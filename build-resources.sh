#!/bin/bash
# Maven puts no AAR on a class path: this unpacks the AARs copied to target/aars, puts their classes
# in target/classes and makes R for the app and each library with Debian's aapt (R before Kotlin).
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-r
mkdir -p $T/classes $T/generated-r $T/aar
RES=(-S src/main/res)
PACKAGES=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$d/res" ]; then
        # aapt1 reads no aapt2-style <id name="x"/>
        grep -rlE '<id name="[^"]*" */>' "$d"/res/values* 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g'
        RES+=(-S "$d/res")
    fi
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-r \
    --extra-packages "$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd:)" -F $T/app.apk
javac -nowarn -d $T/classes $(find $T/generated-r -name R.java)
