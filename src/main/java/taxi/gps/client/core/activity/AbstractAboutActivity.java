package taxi.gps.client.core.activity;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import taxi.gps.client.core.R;
import taxi.gps.client.core.widget.RobotoTextView;

/**
 * Shows the build's git hash and the list of completed tasks. Subclasses supply both through the
 * two abstract getters.
 */
public abstract class AbstractAboutActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionbar(getString(R.string.menu_about), true);
        setContentView(R.layout.activity_about);

        displayGitHash();
        displayTaskDone();
    }

    /**
     * Читаем GitHash и выводим его.
     */
    private void displayGitHash() {
        instantiateAndSetText(R.id.about_git_hash, getGitSha());
    }

    /**
     * Читаем список сделанных задач и выводим его.
     */
    private void displayTaskDone() {
        // An empty filename gives an empty string from readFromAssets, so the "no tasks" message
        // is shown instead.
        final String filename = getTaskDoneFilename();
        final String tasks = readFromAssets(filename);
        if (TextUtils.isEmpty(tasks)) {
            // текст со всеми задачами пуст. записываем сообщение об отсутствии задач
            instantiateAndSetText(R.id.about_text, getString(R.string.no_tasks_done));
        } else {
            // записываем все задачи
            instantiateAndSetText(R.id.about_text, tasks);
        }
    }

    /**
     * Находим поле, устанавливаем туда текст.
     *
     * @param id    id текстового поля.
     * @param value значение, которое нужно в него записать.
     */
    private void instantiateAndSetText(final int id, final String value) {
        // A missing view is skipped silently, so a layout without one of the two fields still
        // opens.
        final RobotoTextView about = (RobotoTextView) findViewById(id);
        if (about != null) {
            about.setText(value);
        }
    }

    /**
     * Считываем файл из ассетов.
     *
     * @param filename имя файла которое читаем из ассетов.
     * @return содержимое файла (при ошибке - то, что успели прочитать).
     */
    private String readFromAssets(final String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        BufferedReader in = null;

        try {
            InputStream is = getAssets().open(filename);
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                // Every line is followed by a blank line, so "a\nb" becomes "a\n\nb\n\n" and each
                // task shows as its own paragraph.
                builder.append(str).append("\n\n");
            }
            return builder.toString();
        } catch (final IOException e) {
            // возвращаем то, что успели прочитать
        } catch (final Throwable e) {
            // возвращаем то, что успели прочитать
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException ignored) {
                }
            }
        }

        // Reached only after a failure. The builder then holds the lines read before it, possibly
        // none.
        return builder.toString();
    }

    /**
     * @return Получаем имя файла с сделанными задачами.
     */
    protected abstract String getTaskDoneFilename();

    /**
     * @return Получаем git hash.
     */
    protected abstract String getGitSha();
}
