set -eu; cd "$(dirname "$0")/.."
T=target; FW=/usr/share/android-framework-res/framework-res.apk; S=(); A=(); L=()
[ -d src/main/assets ] && A+=(-A src/main/assets)
aapt d resources $FW | sed -n 's#.* android:attr/\(\w*\):.*#\1#p' | sort -u >$T/fw-attrs
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $aar -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/assets ] && A+=(-A $d/assets); [ -s $d/R.txt ] && L+=($d)
  [ -n "$(find $d/res -type f 2>/dev/null | head -1)" ] || continue
  r=$d/res; S+=(-S $r)
  find $r -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  find $r -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
  for a in $(grep -rhoE 'name="android:\w+"|android:\w+=' $r | sed -E 's/.*android:(\w+).*/\1/' | sort -u | comm -23 - $T/fw-attrs); do
    grep -rlE "android:$a\b" $r | xargs -r sed -i -E -e "s#<attr name=\"android:$a\" */>#<attr name=\"android_$a\" format=\"float\"/>#g" \
      -e "/<item name=\"android:$a\"[^>]*>.*<\/item>/d" -e "s# android:$a=\"[^\"]*\"##g"
  done
  if grep -qs '<macro ' $r/values/values.xml; then
    sed -n -E 's#.*<macro name="([^"]+)">([^<]+)</macro>.*#s|@macro/\1\\b|\2|g#p' $r/values/values.xml >$T/macros.sed
    sed -i '/<macro /d' $r/values/values.xml; grep -rl '@macro/' $r | xargs -r sed -i -f $T/macros.sed
  fi
  grep -rhoE '@\+?id/\w+' $r | sed 's#.*/##' | sort -u >$T/ids.used
  cat $r/values*/*.xml 2>/dev/null | grep -oE '<item [^>]*type="id"[^>]*>' | grep -oE 'name="[^"]+"' | cut -d'"' -f2 | sort -u >$T/ids.have
  mkdir -p $r/values; { echo '<resources>'; comm -23 $T/ids.used $T/ids.have | sed 's#.*#<item type="id" name="&"/>#'; echo '</resources>'; } >$r/values/aapt-ids.xml
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I $FW -F $T/resources.ap_ -m -J $T/generated-sources/r --output-text-symbols $T
for d in "${L[@]}"; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); o=$T/generated-sources/r/${p//.//}; mkdir -p $o
  awk -v p=$p 'NR==FNR { v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); val[$2" "$3]=v; next }
    { v=($2" "$3 in val) ? val[$2" "$3] : ($1=="int" ? "0" : "{}"); t[$2]=t[$2] "  public static final " $1 " " $3 " = " v ";\n" }
    END { print "package " p "; public final class R {"; for (x in t) print "public static final class " x " {\n" t[x] "}"; print "}" }' \
    $T/R.txt $d/R.txt >$o/R.java
done
