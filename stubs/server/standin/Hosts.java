package standin;

/** The hosts the stand-in answers, each with the class that serves it. */
class Hosts {
    static void register() {
        StandIn.route("cfg.stockapp.example", AppBackend::cfg);
        StandIn.route("api.stockapp.example", AppBackend::api);
        StandIn.route("stockapp.example", AppBackend::cdn);
        StandIn.route("cdn.stockapp.example", AppBackend::cdn);
        StandIn.route("203.0.113.10:8889", AppBackend::dl);
        StandIn.route("gw.yundzh.com", QuoteHttp::handle);
        StandIn.routeWs("gw.yundzh.com", new QuoteSocket());
        StandIn.route("pay.stockapp.example", PayServer::handle);
        StandIn.route("203.0.113.37:8081", KwlServer::handle);
        StandIn.route("fat.stock-test.example:30074", VideoServer::handle);
        StandIn.route("203.0.113.10:8090", VideoServer::mcp);
    }
}
