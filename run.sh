#!/bin/sh
# Builds the project and runs the stand-in host's runner: ./run.sh [--data FILE]... [--status S] [--pk ID] FORM [PARAMS_JSON] [ACTION]...
cd "$(dirname "$0")" || exit 1
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2 || exit 1
exec java -cp "target/classes:$(cat target/classpath.txt)" kd.bos.standin.Runner "$@"
