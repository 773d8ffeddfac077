#!/bin/bash
# Runs in generate-sources (after dependency:copy-dependencies put the AARs in target/aar-files).
set -euo pipefail
B=$(cd "$(dirname "$0")" && pwd); T=$B/target; PKG=com.app.llavedigital
AAPT=${AAPT:-aapt}
FW=${FW:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aar" "$T/generated-sources/r" "$T/res-app"; mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
# 1. unpack AARs, patch their res for aapt1/API29, put classes.jar (+libs/*.jar) into target/classes
for f in "$T"/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -d "$d/res" ] && python3 "$B/build-tools/fixres.py" "$d/res"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' ; done
done
# 2. pin app resource ids to the hand-written R.java (public.xml must sit in the same -S dir as the app res)
cp -r "$B/src/main/res" "$T/res-app"
python3 "$B/build-tools/gen_public.py" "$B/src/main/java/${PKG//.//}/R.java" "$B/src/main/res" "$T/res-app"
M=$B/src/main/AndroidManifest.xml
# 3. aapt1 link: app res first (highest priority), then AAR res as overlays; R.java for every AAR package with an R.txt
S=(-S "$T/res-app"); X=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && X+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
"$AAPT" package -f --auto-add-overlay --no-version-vectors -m -J "$T/generated-sources/r" \
  -M "$M" "${S[@]}" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${X[*]}")" -F "$T/resources.ap_"
# 4. the app keeps its own R.java: check the ids it pins against aapt's, then drop aapt's copy
"$AAPT" dump resources "$T/resources.ap_" > "$T/resources.dump"
python3 "$B/build-tools/check_r.py" "$B/src/main/java/${PKG//.//}/R.java" "$T/resources.dump" $PKG
rm "$T/generated-sources/r/${PKG//.//}/R.java"
# 5. Robolectric binary-resources config
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$M
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOP
