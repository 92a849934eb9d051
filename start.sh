#!/bin/sh
# Starts the client from the repository's root; build it first with: mvn -q -DskipTests package
cd "$(dirname "$0")" && exec java $JAVA_OPTS -cp "target/classes:target/dependency/*" com.quasator.icc.frame.MainFrame
