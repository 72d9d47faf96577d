#!/usr/bin/env bash
# Starts the stub API server, then the app in its host, Robolectric (MainActivity, or with a link
# ItemDetailActivity for it), prints the screen's texts, saves target/screen.png, and stops the server.
set -euo pipefail
cd "$(dirname "$0")"
port=6863
python3 stubs/api_server.py $port & server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.1; done
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapi.host=http://127.0.0.1:$port -Dlink="${1:-}"
