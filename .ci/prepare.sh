#!/bin/bash
# Unpacks the AARs onto the class path and makes R and the resource package with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aapt $T/tmp $T/aar-x
RES=()
PKGS=()
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for aar in $T/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    x=$T/aar-x/$(basename "$aar" .aar)
    rm -rf "$x"; mkdir -p "$x"; unzip -q -o "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d $dest
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $dest; done
    if [ $kind = main ]; then
      [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && RES+=(-S "$x/res")
      if [ -s "$x/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/aapt/resources.ap_ --extra-packages "$EXTRA"
