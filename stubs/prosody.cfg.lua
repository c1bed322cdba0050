-- Configuration of the real XMPP server (Debian's prosody) that stands in for the app's chat
-- server: plain c2s on 127.0.0.1:5222, in-band registration, plain passwords, no TLS and no
-- server-to-server. Started by .ci/run and the README with
--   prosody -F --config stubs/prosody.cfg.lua
-- its data kept in a throwaway folder.
run_as_root = true
pidfile = "/tmp/sauce2ylds-prosody/prosody.pid"
data_path = "/tmp/sauce2ylds-prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
-- started from the project folder, as .ci/run and the README do
plugin_paths = { ENV_PWD .. "/stubs" }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping"; "offline"; "posix"; "plain_conflict" }
modules_disabled = { "tls"; "s2s" }
certificates = "/tmp/sauce2ylds-prosody"
log = { info = "/tmp/sauce2ylds-prosody/prosody.log" }
VirtualHost "localhost"
