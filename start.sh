#!/usr/bin/env bash
# Starts the program as a user does: builds it, makes the office database (stubs/) if it is missing,
# starts the fiscal-service stand-in (stubs/) on the configured port, then runs the program in its
# working folder 001_taltalix/ (configuration.properties, reports/, office/, logs/).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
cd 001_taltalix
CP="target/classes:$(cat target/classpath.txt)"
[ -f office/MJE3.mdb ] || java -cp "$CP" hr.taltalix.stubs.office.OfficeDatabase new office/MJE3.mdb
java -cp "$CP" hr.taltalix.stubs.FiskalServis "$(sed -n 's/^portFiskalServera=//p' configuration.properties)" &
FISKAL=$!
trap 'kill $FISKAL 2>/dev/null' EXIT
java -cp "$CP" hr.taltalix.mjenjacnicaFiskal.Main
