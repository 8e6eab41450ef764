/*
 * Immutable loader input that asks for one page of a user's adverts.
 */
package cz.obrirel.sbazar.loader.param;

import cz.obrirel.sbazar.loader.base.ILoaderParams;
import cz.obrirel.sbazar.model.User;

public class GetUserAdvertsParams implements ILoaderParams {

    private final User mUser;

    private final int mPage;

    private final int mPageSize;

    /**
     * Page and page size are stored exactly as given; nothing here checks them, so zero or
     * negative values reach the loader unchanged.
     */
    public GetUserAdvertsParams(User user, int page, int pageSize) {
        mUser = user;
        mPage = page;
        mPageSize = pageSize;
    }

    public User getUser() {
        return mUser;
    }

    public int getPage() {
        return mPage;
    }

    public int getPageSize() {
        return mPageSize;
    }
}
