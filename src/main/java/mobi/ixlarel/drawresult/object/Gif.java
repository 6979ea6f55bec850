/*
 * A view that loops an animated GIF decoded from the raw resource ai_process, drawn centred in the
 * view. Each constructor decodes the movie once. Each onDraw works out a playback offset from the
 * uptime of the first draw and the movie's duration, draws that frame, and then invalidates so
 * that another draw follows.
 */
package mobi.ixlarel.drawresult.object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import mobi.ixlarel.drawresult.R;

public class Gif extends View
{
    private Movie mMovie;
    /**
     * Uptime in milliseconds of the first onDraw, where zero means playback has not started yet.
     */
    private long mMovieStart;

    public Gif(Context context)
    {
        super(context);
        setFocusable(true);
        mMovie = decode(context);
    }

    public Gif(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setFocusable(true);
        mMovie = decode(context);
    }

    public Gif(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setFocusable(true);
        mMovie = decode(context);
    }

    /**
     * Decodes the raw animation and closes its stream.
     */
    private static Movie decode(Context context)
    {
        InputStream is = context.getResources().openRawResource(R.raw.ai_process);
        Movie movie = Movie.decodeStream(is);
        // A failed close is ignored because the movie has already been decoded from the stream.
        try { is.close(); } catch (IOException ignored) { }
        return movie;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawColor(Color.TRANSPARENT);
        Paint p = new Paint();
        p.setAntiAlias(true);
        long now = SystemClock.uptimeMillis();
        if(mMovieStart == 0){mMovieStart = now;}

        if(mMovie != null)
        {
            int duration = mMovie.duration();
            if(duration == 0)
            {
                // A zero duration is replaced by 1000 ms so that the modulo below never divides by
                // zero.
                duration = 1000;
            }

            // Example: a start at 5000 ms, now at 7300 ms and a duration of 1000 give a frame time
            // of 300 ms, so playback wraps every duration.
            int relTime = (int)((now - mMovieStart) % duration);
            mMovie.setTime(relTime);
            // The offsets centre the frame, and they become negative when the movie is larger than
            // the view, so the overflow is clipped on both sides.
            mMovie.draw(canvas, ((getWidth()/2)-(mMovie.width()/2)), ((getHeight()/2)-(mMovie.height()/2)));
            // Requesting another draw at once is what keeps the animation running; a null movie
            // draws nothing and requests no redraw.
            invalidate();
        }
    }
}
