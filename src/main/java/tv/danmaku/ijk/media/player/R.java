package tv.danmaku.ijk.media.player;

public final class R {
    public final static class string{
        public final static int ijkplayer_dummy = 2131296557;
    }
}
