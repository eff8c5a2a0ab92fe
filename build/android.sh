#!/usr/bin/env bash
# Android build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class paths, runs Debian's aapt over the app's and the libraries'
# resources to make the R classes and the resource package, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/merged-assets $T/library-ids/values

unpack() { # $1 = folder of copied AARs, $2 = class output folder
  [ -d "$1" ] || return 0
  for aar in "$1"/*/*.aar; do
    dir="${aar%.aar}"
    if [ ! -f "$dir/.unpacked" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
      done
      if [ -d "$dir/res" ]; then # aapt2-only forms that aapt v1 rejects
        find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
      fi
      touch "$dir/.unpacked"
    fi
  done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

args=(-S src/main/res)
extra=()
for dir in $T/aars/*/*/; do
  dir="${dir%/}"
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/merged-assets/
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/
# Library layouts refer forward to ids they declare with @+id: declare them all up front.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' $T/aars/*/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'
} > $T/library-ids/values/ids.xml
args+=(-S $T/library-ids)

IFS=: ; packages="${extra[*]}"; unset IFS
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${args[@]}" -A $T/merged-assets ${packages:+--extra-packages "$packages"} \
  -J $T/generated-sources/r -F $T/resources.ap_

base="$(pwd)"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/$T/merged-assets
android_resource_apk=$base/$T/resources.ap_
android_custom_package=co.ralmevan.auassistant
CONF
