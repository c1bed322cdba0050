-- Part of the XMPP server stand-in (prosody, see prosody.cfg.lua). When a login replaces a
-- session, prosody closes the old one with a conflict stream error that also carries a <text>
-- element; the app's Smack reads the last element as the condition and misses the conflict.
-- This module sends the conflict alone, as the app's own chat server does.
module:hook("stream-features", function(event)
	local session = event.origin;
	if not session.plain_conflict then
		session.plain_conflict = true;
		local close = session.close;
		session.close = function(self, reason, ...)
			if type(reason) == "table" and reason.condition == "conflict" then
				reason = { condition = "conflict" };
			end
			return close(self, reason, ...);
		end
	end
end, 1000);
