#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and Debian's aapt
# packages the manifest, the app's and the AARs' resources and the assets into target/resources.ap_ (read
# by Robolectric) and writes the R classes of the AARs' packages to target/generated-sources/r. The app's
# own R and Manifest are the committed ones, so aapt's copies of them are removed.
set -eu
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/classes $t/aar-x $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
rm -rf $t/generated-sources/r/com/fennotix
