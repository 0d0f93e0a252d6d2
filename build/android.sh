#!/usr/bin/env bash
# Maven's generate-sources step for this Android app (no Gradle here): puts the classes of every AAR on the
# class folders, runs Debian's aapt over the app's and the AARs' resources (R classes and the resource package
# that Robolectric loads), and writes Robolectric's test_config.properties. Argument: the build folder.
set -euo pipefail
T=$1
top=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android" "$T/aar"

unpack() { # $1 aar file, $2 class folder
  local name; name=$(basename "$1" .aar); local d="$T/aar/$name"
  [ -f "$d/.done" ] && return 0
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2"; done
  if [ -d "$d/res" ]; then python3 "$top/build/aar_res.py" "$d/res"; fi
  touch "$d/.done"
}
res_args=(); pkgs=()
for a in "$T"/aars/main/*.aar; do
  unpack "$a" "$T/classes"
  d="$T/aar/$(basename "$a" .aar)"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
for a in "$T"/aars/test/*.aar; do [ -e "$a" ] && unpack "$a" "$T/test-classes"; done

extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/android/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.renvarix.blossom
CFG
