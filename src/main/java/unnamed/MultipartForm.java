package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A multipart form for the converter's upload (ApiService.uploadFile): text fields plus the file.
 * It is an OkHttp RequestBody made by OkHttp's own MultipartBody. The builder carries the method
 * names its callers use: setType/addField/addFile/build, addFormDataPart, and the short f/a/b/e.
 */
public final class MultipartForm extends RequestBody {
    public static final MediaType FORM = MultipartBody.FORM;
    public static final MediaType j = FORM;

    private final MultipartBody body;

    private MultipartForm(MultipartBody body) {
        this.body = body;
    }

    public static Builder a() {
        return new Builder();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }

    public static final class Builder {
        private final MultipartBody.Builder builder = new MultipartBody.Builder();

        public Builder setType(MediaType type) {
            builder.setType(type);
            return this;
        }

        public Builder addField(String name, String value) {
            builder.addFormDataPart(name, value);
            return this;
        }

        public Builder addFile(String name, String fileName, RequestBody file) {
            builder.addFormDataPart(name, fileName, file);
            return this;
        }

        public Builder addFormDataPart(String name, String value) {
            return addField(name, value);
        }

        public Builder addFormDataPart(String name, String fileName, RequestBody file) {
            return addFile(name, fileName, file);
        }

        public Builder f(MediaType type) {
            return setType(type);
        }

        public Builder a(String name, String value) {
            return addField(name, value);
        }

        public Builder b(String name, String fileName, RequestBody file) {
            return addFile(name, fileName, file);
        }

        public MultipartForm build() {
            return new MultipartForm(builder.build());
        }

        public MultipartForm e() {
            return build();
        }
    }
}
