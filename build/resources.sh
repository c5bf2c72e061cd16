#!/bin/bash
# Unpacks the AAR dependencies onto the class paths and links src/main/res with aapt into R
# classes and the resource package that Robolectric loads. Argument: the build directory.
set -e
B="$1"
rm -rf "$B/aar-x"
mkdir -p "$B/aar-x" "$B/classes" "$B/test-classes" "$B/generated-sources/r"
res=()
pkgs=()
for scope in compile test; do
    for a in "$B"/aar/$scope/*.aar; do
        [ -e "$a" ] || continue
        d="$B/aar-x/$(basename "$a" .aar)"
        mkdir -p "$d"
        (cd "$d" && jar xf "$a")
        dest="$B/classes"
        [ $scope = test ] && dest="$B/test-classes"
        [ -f "$d/classes.jar" ] && (cd "$dest" && jar xf "$d/classes.jar")
        if [ $scope = compile ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
# The app's manifest as a manifest merger gives it, with this package as the applicationId.
app="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)"
sed "s/\${applicationId}/$app/g" src/main/AndroidManifest.xml > "$B/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$B/AndroidManifest.xml" -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$B/generated-sources/r" -F "$B/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
