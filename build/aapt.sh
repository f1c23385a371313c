#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and links the app's resources with Debian's aapt:
# R for the app and for each library package, and the resource APK that Robolectric loads.
# Called by the pom at generate-sources with the build folder (target) as its argument.
set -euo pipefail
T=$(cd "$1" && pwd)
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-x" "$T/generated-sources/r"

unpack() { # $1 = aar, $2 = where its classes go
  local name d; name=$(basename "$1" .aar); d="$T/aar-x/$name"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -n "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || true; fi
    done
    # aapt rejects format="…" on redeclared android: attributes in library values
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' \
        | xargs -r sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g'
    fi
  fi
}
for a in "$T"/aar/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"; done

RES=(-S src/main/res); PKGS=()
for a in $(ls "$T"/aar/main/*.aar | sort); do
  d="$T/aar-x/$(basename "$a" .aar)"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" "${RES[@]}" "${ASSETS[@]}" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.velrenix.app
P
