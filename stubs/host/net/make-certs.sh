#!/bin/sh
# Makes the stand-in game server's key (server.p12) and the trust store that trusts it (truststore.jks)
# in the folder given, once. The certificate names every host of hosts beside this script.
set -e
out="$1"
[ -f "$out/truststore.jks" ] && exit 0
here=$(cd "$(dirname "$0")" && pwd)
san=$(awk '/^127/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$here/hosts")
rm -f "$out/server.p12" "$out/server.crt"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=standin" \
  -ext "SAN=$san,ip:127.0.0.1" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore "$out/server.p12" -storepass changeit -rfc -file "$out/server.crt"
keytool -importcert -noprompt -alias standin -file "$out/server.crt" -keystore "$out/truststore.jks" \
  -storetype JKS -storepass changeit
