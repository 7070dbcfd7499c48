#!/bin/bash
# Makes what the Android Gradle plugin would: R classes and the resources APK (Debian's aapt, API 29
# framework), and the source set (src/main/java + stubs/java, less the build file's excludes).
# Usage: android-prep.sh ROOT_DIR TARGET_DIR "EXCLUDES"
set -e
ROOT=$1; T=$2; EXCLUDES=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. Source set: symlinked copies, less the excluded files.
rm -rf "$T/src-main"; mkdir -p "$T/src-main"
cp -rs "$ROOT/src/main/java/." "$T/src-main/"
cp -rs "$ROOT/stubs/java/." "$T/src-main/"
(cd "$T/src-main" && for p in $EXCLUDES; do rm -rf $p; done)

# 2. Library resources, rewritten where aapt v1 can't read them.
rm -rf "$T/aar/main"; mkdir -p "$T/aar/main"
RES_ARGS=(); PKGS=com.obtalio.tbcommon
for a in "$T"/aar-files/main/*.aar; do
  d="$T/aar/main/$(basename "$a" .aar)"
  mkdir -p "$d"; unzip -qo "$a" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.cardview's R is committed in src/main/java with pinned values (res/values/public.xml)
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && PKGS="$PKGS:$pkg"
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  RES_ARGS+=(-S "$d/res")
done

# 3. R classes and the resources APK.
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
ASSETS=(); [ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
  "${ASSETS[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$PKGS" -F "$T/resources.ap_"

# 4. Test-scope AAR classes (Robolectric's androidx.test monitor and friends).
mkdir -p "$T/test-classes"
for a in "$T"/aar-files/test/*.aar; do
  [ -f "$a" ] || continue
  tmp=$(mktemp -d); unzip -qo "$a" classes.jar -d "$tmp" 2>/dev/null && unzip -qo "$tmp/classes.jar" -x 'META-INF/*' -d "$T/test-classes"; rm -rf "$tmp"
done
