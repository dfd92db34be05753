#!/bin/sh
# Developer aid: compiles the Kotlin sources, then every Java source (the pom's exclude list ignored) into a scratch folder
# and prints javac's errors, filtered by an optional path fragment: scripts/check.sh namirialfea/license
cd "$(dirname "$0")/.."
[ -f ${BUILD_DIR:-target}/cp.txt ] || mvn -q -B -Dbuild.dir=${BUILD_DIR:-target} dependency:build-classpath -Dmdep.outputFile=${BUILD_DIR:-target}/cp.txt >/dev/null
out=$(mktemp -d)
# Kotlin first (the pom's kotlin-maven-plugin, into $BUILD_DIR/kotlin-classes), so javac's errors against Kotlin classes are real
mvn -q -B -Dbuild.dir=${BUILD_DIR:-target} kotlin:compile@kotlin-compile 2>&1 | grep -E '^\[ERROR\] /.*\.kt: ' | sed "s#^\[ERROR\] $PWD/##" > "$out/kt-errors"
grep -e "${1:-.}" "$out/kt-errors"
echo "kotlin errors: $(wc -l < "$out/kt-errors") total, $(grep -ce "${1:-.}" "$out/kt-errors") matching"
find src/main/java stubs/android ${BUILD_DIR:-target}/generated-sources/r -name '*.java' 2>/dev/null > "$out/files"
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d "$out/classes" \
    -cp "$(cat ${BUILD_DIR:-target}/cp.txt):${BUILD_DIR:-target}/classes:${BUILD_DIR:-target}/kotlin-classes" @"$out/files" 2> "$out/errors"
grep -E "^[^ ].*\.java:[0-9]+: error" "$out/errors" | grep -e "${1:-.}" | sed 's/^\.\///'
echo "errors: $(grep -cE '\.java:[0-9]+: error' "$out/errors") total, $(grep -E '\.java:[0-9]+: error' "$out/errors" | grep -ce "${1:-.}") matching"
rm -rf "$out"
