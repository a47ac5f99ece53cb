#!/usr/bin/env bash
# Makes the stub server's self-signed certificate for the hosts in stubs/hosts, and a trust store
# holding it for the app's JVM (pom.xml's argLine). Run by Maven; keeps what is already there.
set -euo pipefail
cd "$(dirname "$0")/../.."
dir=target/stub-certificate
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
san=$(sed -n 's/^127\.0\.0\.1 //p' stubs/hosts | tr ' ' '\n' | sed 's/^/dns:/' | paste -sd,)
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=stub-server -ext "SAN=$san" -storetype PKCS12 -keystore "$dir/server.p12" \
  -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$dir/server.p12" -storepass changeit -file "$dir/stub.cer"
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass changeit
