-- Stand-in: the app's chat server (Openfire at DY_OPENFIRE_ADDRESS:5222), here Debian's prosody +
-- prosody-modules as handler/UserChatHandler uses it (no TLS, no SASL: legacy auth), with
-- webpresence on :5280 for the back-end replacement's presence status (:9090).
-- A template: scserver.SCServer.start() writes it to <build dir>/xmpp/prosody.cfg.lua with WORKDIR =
-- that folder and HOST = the setting's host (dy.server.host), starts `prosody -F --config` there when
-- nothing listens on HOST:5222 (stopped at JVM exit) and registers the users' accounts with prosodyctl.
run_as_root = true
prosody_user = "root"
prosody_group = "root"
pidfile = "WORKDIR/prosody.pid"
data_path = "WORKDIR/data"
log = { info = "WORKDIR/prosody.log"; error = "WORKDIR/prosody.err" }
interfaces = { "HOST" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { 5280 }
http_interfaces = { "127.0.0.1" }
https_ports = { }
modules_enabled = { "roster"; "saslauth"; "legacyauth"; "disco"; "presence"; "webpresence"; "http"; "ping" }
modules_disabled = { "s2s"; "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
plugin_paths = { "/usr/lib/prosody/modules" }
VirtualHost "HOST"
