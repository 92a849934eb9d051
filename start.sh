#!/bin/sh
# Starts the client (or the class named as the first argument) from the repository's root; build it
# first with: mvn -q -DskipTests package
cd "$(dirname "$0")" && exec java $JAVA_OPTS -cp "target/classes:target/dependency/*" ${1:-com.quasator.icc.frame.MainFrame}
