// Analytics events: for each event the app tracks, the keys it sends (the tracker checks that the
// data holds exactly these), and assemble(name, data) building the event from them.
var adobe_tracker = (function () {

    // Sent with every video and fantasy page.
    var common = ['app_name', 'device_type', 'app_product', 'track_event', 'screen_type', 'page_type',
        'site_type', 'profile_id', 'platform', 'product_sku', 'week_name'];

    // Sent with every app flow page.
    var app = ['app_name', 'device_type', 'app_product', 'track_event', 'screen_type', 'profile_id',
        'platform', 'page_type', 'site_type', 'product_cat', 'week_name', 'landing_language', 'auth_status'];

    return {
        templates: {
            eventGame: common.concat(['video_id', 'matchup', 'quality', 'scores', 'stream_type', 'video_type',
                'play_on', 'season']),
            eventNFLN: common.concat(['video_id', 'quality', 'stream_type', 'play_on']),
            eventRedZone: common.concat(['video_id', 'quality', 'stream_type', 'play_on']),
            eventFantasy: common.concat(['fantasy_page_name']),
            eventDownloads: common.concat(['video_id', 'stream_type']),
            eventLanding: app,
            eventConfirmation: app,
            eventSkus: app.concat(['sku_click']),
            eventSignIn: app.concat(['login_event']),
            eventRegister: app.concat(['reg_event']),
            cllckAction: ['app_name', 'action_type', 'value']
        },

        // A new event holding the template's keys, in the template's order, with the data's values.
        assemble: function (name, data) {
            var keys = this.templates[name];
            var event = {};
            for (var i = 0; i < keys.length; i++) {
                event[keys[i]] = data[keys[i]];
            }
            return event;
        }
    };
})();
