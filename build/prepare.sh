#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the classpath and makes the
# R classes and the resource apk with Debian's aapt (see ../shared/android-build.md for the facts).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-res $t/generated-sources/aapt
mkdir -p $t/classes $t/aar-res $t/generated-sources/aapt $t/test-classes/com/android/tools
res_args=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-res/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d $t/classes; fi
  done
  if [ -d "$dir/res" ]; then
    # Old aapt reads <id name=".."/> only as an item, and does not know android:lStar.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/aapt -F $t/resources.ap_ --output-text-symbols $t --extra-packages "$extra"
# The committed R.java is the app's R; aapt's copy must agree with it and is dropped.
python3 - <<'PY'
import re
want = {}
for m in re.finditer(r'static final class (\w+) .*?\{(.*?)\n  \}', open('src/main/java/app/valbemex/tv/R.java').read(), re.S):
    for n, v in re.findall(r'int (\w+) = (0x[0-9a-f]+);', m.group(2)):
        want[(m.group(1), n)] = v
got = {(t, n): v for _, t, n, v in (l.split()[:4] for l in open('target/R.txt')) if v.startswith('0x')}
bad = [k for k, v in want.items() if got.get(k) != v]
if bad: raise SystemExit(f"R.java ids differ from aapt's: {bad}")
PY
rm -f $t/generated-sources/aapt/app/valbemex/tv/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=app.valbemex.tv
PROPS
