package unnamed;

/** The presenter every BaseActivity screen makes; the screens keep their logic, so it holds nothing to free. */
public class ActivityPresenter {
    public void destroy() {
    }
}
