/*
 * Fetches a file as a raw body from one host using Retrofit. getFile returns an unexecuted Call,
 * so the caller chooses between execute and enqueue. With no converter added, responses stay as
 * ResponseBody.
 */
package service.dzh;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Fetches a file as a raw body from one host, e.g. new DownLoadService("http://host")
 * .getFile("/path/to/file").
 */
public class DownLoadService {

    private final FileService fileService;

    public DownLoadService(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .build();
        fileService = retrofit.create(FileService.class);
    }

    public Call<ResponseBody> getFile(String path) {
        return fileService.getFile(path);
    }

    interface FileService {
        @GET
        Call<ResponseBody> getFile(@Url String path);
    }
}
