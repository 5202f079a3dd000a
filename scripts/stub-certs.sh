#!/bin/bash
# Makes the stand-in server's key (one certificate naming every host in stubs/hosts) and the
# trust store the app's JVM is given. Called by Maven (generate-test-resources); needs keytool.
set -e
DIR="$1"
cd "$(dirname "$0")/.."
[ -f "$DIR/server.p12" ] && [ "$DIR/server.p12" -nt stubs/hosts ] && exit 0
rm -rf "$DIR"; mkdir -p "$DIR"
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext "SAN=$san" -keystore "$DIR/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$DIR/server.p12" -storepass changeit -file "$DIR/server.cer"
keytool -importcert -noprompt -alias stub -file "$DIR/server.cer" -keystore "$DIR/truststore.p12" \
  -storetype PKCS12 -storepass changeit
