#!/usr/bin/env bash
# Stand-in for the Docker host that the tests need, which these machines lack: installs Debian's
# docker.io and busybox-static when missing, starts dockerd when `docker info` fails, builds the
# stand-in VoltSP engine image voltsp-stub:latest from stubs/, sets the Testcontainers variables that
# these machines need, then runs the given command, e.g. `stubs/docker-host.sh mvn -B test`.
set -euo pipefail
stubs=$(cd "$(dirname "$0")" && pwd)

if ! dpkg -s docker.io busybox-static >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq docker.io busybox-static >/dev/null
fi
if ! docker info >/dev/null 2>&1; then
  nohup dockerd >/tmp/dockerd.log 2>&1 &
  for _ in $(seq 60); do docker info >/dev/null 2>&1 && break; sleep 1; done
  docker info >/dev/null
fi

context=$(mktemp -d)
cp "$stubs/Dockerfile" "$stubs/entrypoint.sh" /bin/busybox "$context"
DOCKER_BUILDKIT=0 docker build -q -t voltsp-stub:latest "$context" >/dev/null
rm -rf "$context"

export TESTCONTAINERS_RYUK_DISABLED=true TESTCONTAINERS_CHECKS_DISABLE=true TESTCONTAINERS_HOST_OVERRIDE=localhost
exec "$@"
