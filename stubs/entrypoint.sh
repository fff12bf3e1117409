#!/bin/sh
# Stand-in for the VoltSP engine, for the tests and the example: it runs no pipeline. It prints what
# the container received through the variables and paths of VoltSpContainer, then serves HTTP on
# 11781, answering GET /metrics with 200 and a body made from those inputs.
LICENSE=/etc/voltsp/license.xml
CONFIGURATION=/etc/voltsp/configuration.yaml
LIB=/opt/voltsp/lib
CLASSES=/opt/voltsp/classes

if [ -f "$LICENSE" ]; then license=present; else license=missing; fi
jars=$(ls "$LIB" 2>/dev/null | tr '\n' ' ')
echo "pipeline class: $VOLTSP_PIPELINE_CLASS"
echo "parallelism: $VOLTSP_PARALLELISM"
echo "licence: $license"
echo "configuration:"
cat "$CONFIGURATION" 2>/dev/null
echo "jars: $jars"
echo "classes:"
[ -d "$CLASSES" ] && (cd "$CLASSES" && find . -type f)

mkdir -p /www
cat > /www/metrics <<METRICS
voltsp_pipeline_info{class="$VOLTSP_PIPELINE_CLASS",licence="$license",jars="$jars"} 1
voltsp_parallelism $VOLTSP_PARALLELISM
METRICS
exec httpd -f -p 11781 -h /www
