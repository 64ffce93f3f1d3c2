#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project root. It
#  1. unzips each AAR of target/aar-files into target/aars/NAME and its classes into target/classes;
#  2. copies the libraries' res to target/aar-res (sanitized for aapt v1 by sanitize-res.py);
#  3. runs Debian's aapt: R.java for the app and every library package, and target/resources.ap_;
#  4. writes Robolectric's test_config.properties;
#  5. makes target/src-filtered: src/main/java and stubs/ less the files in build/outside-build.txt.
set -euo pipefail
T=target
APP=com.bradalia.luna
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/aar-res $T/merged-assets $T/generated-sources/r

# Pre-AndroidX libraries (android.support.*) are rewritten to AndroidX first, as Android's Jetifier does.
JETIFY="com.afollestad.material-dialogs.* me.zhanghai.android.materialprogressbar.* no.nordicsemi.android.support.*"
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    for pattern in $JETIFY; do
      if [[ "$name" == $pattern ]]; then
        mkdir -p $T/aar-jetified
        JETIFY_IN="$aar" JETIFY_OUT="$T/aar-jetified/$name.aar" jshell --class-path "$T/jetifier/*" build/jetify.jsh
        # Jetifier writes nothing when the library needs no rewriting.
        [ -f "$T/aar-jetified/$name.aar" ] && aar=$T/aar-jetified/$name.aar
      fi
    done
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/MANIFEST.MF' -d $T/classes
    done
    rm -rf $T/aar-res/$name
    # res of the old support libraries stands twice beside AndroidX's: their R classes come from the app's.
    if [ -d "$dir/res" ] && [[ "$name" != com.android.support.* ]]; then
      mkdir -p $T/aar-res/$name
      cp -r "$dir/res/." $T/aar-res/$name/
      find $T/aar-res/$name -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/merged-assets/
    touch "$dir/.done"
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/

# Library order: the first -S wins where two define one resource.
order="com.google.android.material androidx.navigation androidx.appcompat androidx.constraintlayout androidx.compose"
resdirs=(); pkgs=()
for prefix in $order ""; do
  for d in $T/aar-res/*; do
    n=$(basename "$d"); [ -d "$d" ] || continue
    if [ -z "$prefix" ] || [[ "$n" == $prefix* ]]; then
      [[ " ${resdirs[*]:-} " == *" $d "* ]] || resdirs+=("$d")
    fi
  done
done
# core last
sorted=(); last=()
for d in "${resdirs[@]}"; do if [[ "$(basename $d)" == androidx.core* ]]; then last+=("$d"); else sorted+=("$d"); fi; done
resdirs=("${sorted[@]}" "${last[@]}")

stamp=$T/aar-res/.sanitized
if [ ! -f $stamp ] || [ -n "$(find $T/aar-files -newer $stamp -name '*.aar' | head -1)" ]; then
  [ -f $T/framework-names.txt ] || aapt dump resources $FRAMEWORK | sed -n 's/.* android:\([a-z]*\/[A-Za-z0-9_.]*\):.*/\1/p' | sort -u > $T/framework-names.txt \
    || { rm -f $T/framework-names.txt; exit 1; }
  python3 build/sanitize-res.py $T/framework-names.txt "${resdirs[@]}"
  touch $stamp
fi

for d in $T/aars/*; do
  m="$d/AndroidManifest.xml"; [ -f "$m" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

sargs=(-S src/main/res); for d in "${resdirs[@]}"; do sargs+=(-S "$d"); done
# aapt and R compilation are skipped when nothing they read has changed.
hash=$( (cat src/main/AndroidManifest.xml; find src/main/res "${resdirs[@]}" -type f | sort | xargs cat; echo "$extra") | md5sum | cut -d' ' -f1)
if [ "$(cat $T/aapt.hash 2>/dev/null)" != "$hash" ]; then
  rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    "${sargs[@]}" -A $T/merged-assets -I $FRAMEWORK -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/resources.ap_
  echo "$hash" > $T/aapt.hash
fi

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/merged-assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
PROPS

python3 build/filter-sources.py
