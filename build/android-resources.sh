#!/bin/bash
# Build step run by Maven (generate-sources): puts each AAR's classes.jar on the class path (unpacked
# into the class output folders), and makes R for the app and every AAR package with resources,
# plus the resource package and config that Robolectric reads.
set -e
BASE="$1"; OUT="$2"
AARS="$OUT/aars"; GEN="$OUT/generated-sources/r"
mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$GEN"
RES_ARGS=(); PKGS=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar); dir="$AARS/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar"); fi
  dest="$OUT/classes"; case "$name" in monitor-*) dest="$OUT/test-classes";; esac
  [ -f "$dir/classes.jar" ] && (cd "$dest" && unzip -qqo "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # The support library (under material-dialogs) gets R from androidx's like-named resources.
    case "$name" in *-27.0.2) ;; *) RES_ARGS+=(-S "$dir/res");; esac
    PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" \
  "${RES_ARGS[@]}" --extra-packages "$EXTRA" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" -F "$OUT/muzix.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/muzix.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=uz.ssd.muzix
PROPS
