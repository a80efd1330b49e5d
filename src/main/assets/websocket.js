/* window.WebSocket for WebViews below API 19: the socket is WebSocketFactory's Java WebSocket,
   whose events come back as WebSocket.onopen/onmessage/onclose/onerror({_target: id, data}) */
(function() {
	var WebSocket = window.WebSocket = function(url) {
		this.url = url;
		this.readyState = 0;
		this.socket = WebSocketFactory.getInstance(url);
		if (!this.socket)
			throw new Error('WebSocket failed: ' + url);
		WebSocket.store[this.socket.getId()] = this;
	};
	WebSocket.CONNECTING = 0;
	WebSocket.OPEN = 1;
	WebSocket.CLOSED = 3;
	WebSocket.store = {};

	function event(name, state) {
		return function(evt) {
			var ws = WebSocket.store[evt._target];
			if (!ws)
				return;
			if (state !== undefined)
				ws.readyState = state;
			if (state === 3)
				delete WebSocket.store[evt._target];
			if (ws[name])
				ws[name].call(ws, evt);
		};
	}
	WebSocket.onopen = event('onopen', 1);
	WebSocket.onmessage = event('onmessage');
	WebSocket.onclose = event('onclose', 3);
	WebSocket.onerror = event('onerror');

	WebSocket.prototype.send = function(data) {
		this.socket.send(String(data));
	};
	WebSocket.prototype.close = function() {
		this.socket.close();
	};
})();
