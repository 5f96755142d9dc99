#!/usr/bin/env bash
# Builds the app without the Android Gradle plugin (called by Maven, see pom.xml).
#   build/compile.sh libs   unpack the AARs (classes -> target/aar-classes, res -> target/aar-res), clean android.jar
#   build/compile.sh stubs  javac stubs/java (stand-ins compiled into the app) -> $OUT/stub-classes
#   build/compile.sh main [held-out files]  aapt (R + resources.ap_), stubs, kotlinc + javac of the app -> $OUT/classes
#   build/compile.sh test   kotlinc/javac of src/test and stubs/server -> $OUT/test-classes
#   build/compile.sh run <test class>...   runs tests from $OUT without Maven
# OUT defaults to target. ALL=1 ignores the held-out list.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=$ROOT/target
OUT=${OUT:-$T}
mkdir -p "$OUT"
step=${1:-main}; shift || true
HELD="${*:-}"
[ -n "${ALL:-}" ] && HELD=""

libs() {
  [ -f "$T/libs.stamp" ] && return 0
  [ -d "$T/test-deps" ] || mvn -q -B generate-sources >/dev/null
  rm -rf "$T/aar-classes" "$T/aar-test-classes" "$T/aar-res" "$T/libs"; mkdir -p "$T/aar-classes" "$T/aar-test-classes" "$T/aar-res" "$T/libs"
  for f in "$T"/test-deps/*.aar; do
    n=$(basename "$f" .aar); d=$(mktemp -d); c="$T/aar-classes"
    [ -e "$T/deps/$n.aar" ] || c="$T/aar-test-classes"
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$c" 2>/dev/null || true
    if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$c" 2>/dev/null || true; done; fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [ -e "$T/deps/$n.aar" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      mkdir -p "$T/aar-res/$n"; cp -r "$d/res" "$T/aar-res/$n/res"; echo "$pkg" > "$T/aar-res/$n/package"
    fi
    rm -rf "$d"
  done
  # aapt v1 refuses a format on framework attributes inside declare-styleable
  find "$T/aar-res" -path '*/values*/*.xml' -exec sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  for f in "$T"/deps/*.jar; do case "$(basename "$f")" in android-all-*) ;; *) cp "$f" "$T/libs/";; esac; done
  # android-all carries Kotlin 1.9 module metadata that kotlinc 1.7 refuses: compile against a copy without it
  (cd "$T" && cp deps/android-all-*.jar libs-android.jar && zip -q -d libs-android.jar 'META-INF/*.kotlin_module' >/dev/null || true)
  mv "$T/libs-android.jar" "$T/libs/android.jar"
  touch "$T/libs.stamp"
}

cp_libs() { echo "$(ls "$T"/libs/*.jar | tr '\n' ':')$T/aar-classes"; }

stubs() {
  libs
  rm -rf "$OUT/stub-classes"; mkdir -p "$OUT/stub-classes"
  local files; files=$(find stubs/java -name '*.java' 2>/dev/null || true)
  [ -z "$files" ] && return 0
  if ! javac -nowarn -encoding UTF-8 -source 8 -target 8 -cp "$(cp_libs)" -d "$OUT/stub-classes" $files > "$OUT/javac-stubs.log" 2>&1; then
    grep -v '^Note:' "$OUT/javac-stubs.log" | head -40; echo "stubs: javac failed (see $OUT/javac-stubs.log)"; return 1
  fi
  find stubs/java -type f ! -name '*.java' | while read -r r; do mkdir -p "$OUT/stub-classes/$(dirname "${r#stubs/java/}")"; cp "$r" "$OUT/stub-classes/${r#stubs/java/}"; done
}

resources() {
  libs
  rm -rf "$OUT/gen" "$OUT/res-out"; mkdir -p "$OUT/gen" "$OUT/res-out"
  local sargs="" pkgs=""
  for d in "$T"/aar-res/*/; do sargs="$sargs -S ${d}res"; pkgs="$pkgs:$(cat "${d}package")"; done
  local assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
  aapt package -f -m -J "$OUT/gen" -M src/main/AndroidManifest.xml -S src/main/res $sargs --auto-add-overlay \
    --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk $assets \
    -F "$OUT/res-out/resources.ap_" > "$OUT/aapt.log" 2>&1 || { cat "$OUT/aapt.log" | head -50; echo "aapt failed"; return 1; }
  cp src/main/AndroidManifest.xml "$OUT/res-out/AndroidManifest.xml"
}

kotlinc() { # kotlinc <out dir> <classpath> <sources...>
  local out=$1 cp=$2; shift 2
  java -Xmx3g -cp "$(ls "$T"/kotlinc/*.jar | grep -v android-extensions | tr '\n' ':')" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -no-stdlib -no-reflect -jvm-target 1.8 -classpath "$cp" -d "$out" -nowarn ${KOTLINC_EXTRA:-} \
    -Xnullability-annotations=@android.annotation:ignore \
    -Xplugin="$(ls "$T"/kotlinc/kotlin-android-extensions-*.jar)" \
    -P plugin:org.jetbrains.kotlin.android:package=com.teltavo.mesh.lishuai \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$ROOT/src/main/res" "$@"
}

main() {
  resources
  stubs
  local app=src/main/java/com/teltavo/mesh/lishuai list="$OUT/sources.txt"
  find src/main/java -name '*.kt' -o -name '*.java' | sort > "$list"
  for h in $HELD; do grep -v -x "$app/$h" "$list" > "$list.tmp" || true; mv "$list.tmp" "$list"; done
  rm -rf "$OUT/classes"; mkdir -p "$OUT/classes"
  local cp; cp="$(cp_libs):$OUT/stub-classes"
  echo "kotlinc: $(wc -l < "$list") files"
  if ! kotlinc "$OUT/classes" "$cp" $(cat "$list") $(find "$OUT/gen" -name '*.java') > "$OUT/kotlinc.log" 2>&1; then
    grep -E 'error:' "$OUT/kotlinc.log" | head -${ERRS:-40}; echo "kotlinc: $(grep -c 'error:' "$OUT/kotlinc.log") errors (see $OUT/kotlinc.log)"; return 1
  fi
  javac -nowarn -encoding UTF-8 -source 8 -target 8 -cp "$cp:$OUT/classes" -d "$OUT/classes" \
    $(grep '\.java$' "$list") $(find "$OUT/gen" -name '*.java') > "$OUT/javac.log" 2>&1 || { grep -v '^Note' "$OUT/javac.log" | head -40; return 1; }
  cp -r "$OUT/stub-classes/." "$OUT/classes/"
}

tests() {
  # (test jars with newer Kotlin metadata than kotlinc 1.7 reads stay off the compile class path)
  local cp; cp="$(cp_libs):$OUT/classes:$(ls "$T"/test-deps/*.jar | grep -v 'android-all\|test-parameter-injector' | tr '\n' ':')"
  rm -rf "$OUT/test-classes"; mkdir -p "$OUT/test-classes"
  local srcs; srcs=$(find src/test stubs/server -name '*.kt' -o -name '*.java' 2>/dev/null | sort)
  [ -n "$srcs" ] || return 0
  kotlinc "$OUT/test-classes" "$cp" $srcs > "$OUT/kotlinc-test.log" 2>&1 || { grep error: "$OUT/kotlinc-test.log" | head -40; return 1; }
  local j; j=$(echo "$srcs" | grep '\.java$' || true)
  [ -z "$j" ] || javac -nowarn -encoding UTF-8 -cp "$cp:$OUT/test-classes" -d "$OUT/test-classes" $j
  [ -d src/test/resources ] && cp -r src/test/resources/. "$OUT/test-classes/" || true
  # where Robolectric finds the app's manifest, resources and assets
  mkdir -p "$OUT/test-classes/com/android/tools"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.teltavo.mesh.lishuai\n' \
    "$OUT/res-out/AndroidManifest.xml" "$OUT/res-out/resources.ap_" "$ROOT/src/main/assets" > "$OUT/test-classes/com/android/tools/test_config.properties"
}

run() { # run test classes without Maven (same class path as surefire): build/compile.sh run <class>...
  java -Xmx3g -Drobolectric.usePreinstrumentedJars=false -Drobolectric.offline=true -Drobolectric.dependency.dir=$T/test-deps ${JAVA_OPTS:-} -cp "$OUT/test-classes:$OUT/classes:$(ls "$T"/test-deps/*.jar | tr '\n' ':')$T/aar-classes:$T/aar-test-classes" \
    org.junit.runner.JUnitCore "$@"
}

case "$step" in
  libs) libs ;;
  stubs) stubs ;;
  main) main ;;
  test) tests ;;
  run) run "$@" ;;
  *) echo "unknown step $step"; exit 2 ;;
esac
