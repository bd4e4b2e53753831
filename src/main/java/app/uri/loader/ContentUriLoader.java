/*
 * Lets Glide load local Uris with the file, android.resource and content schemes as one of three
 * data types. Each nested factory implements both ModelLoaderFactory and UriDataFetcherFactory and
 * passes itself to a new ContentUriLoader. The loader's buildFetcher call therefore returns that
 * factory's fetcher: an InputStream, ParcelFileDescriptor or AssetFileDescriptor fetcher, each
 * opening the Uri through the factory's ContentResolver.
 */
package app.uri.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads data for file, android.resource and content {@link Uri}s through a fetcher factory.
 */
public final class ContentUriLoader<Data> implements ModelLoader<Uri, Data> {

    /**
     * A Uri with no scheme gives null from getScheme, which this set does not contain, so handles
     * returns false for it.
     */
    public static final Set<String> schemes = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList(ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_ANDROID_RESOURCE,
                    ContentResolver.SCHEME_CONTENT)));

    /**
     * This is the one part that differs between loaders: it decides which data type the fetcher
     * produces.
     */
    public final UriDataFetcherFactory<Data> uriFetcherFactory;

    public ContentUriLoader(UriDataFetcherFactory<Data> uriFetcherFactory) {
        this.uriFetcherFactory = uriFetcherFactory;
    }

    @Override
    public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
        // The cache key is the Uri alone, and width, height and options are ignored, so loads of
        // the same Uri share a key whatever size is requested.
        return new LoadData<>(new ObjectKey(uri), uriFetcherFactory.buildFetcher(uri));
    }

    @Override
    public boolean handles(Uri uri) {
        return schemes.contains(uri.getScheme());
    }

    /**
     * Implemented by each nested factory, which is how a single loader class serves three data
     * types.
     */
    public interface UriDataFetcherFactory<Data> {
        DataFetcher<Data> buildFetcher(Uri uri);
    }

    /**
     * Loads {@link InputStream}s from {@link Uri}s.
     */
    public static final class InputStreamFactory
            implements ModelLoaderFactory<Uri, InputStream>, UriDataFetcherFactory<InputStream> {

        /**
         * Every fetcher this factory builds opens its Uri through this resolver.
         */
        public final ContentResolver contentResolver;

        @Override
        public DataFetcher<InputStream> buildFetcher(Uri uri) {
            return new StreamLocalUriFetcher(contentResolver, uri);
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ContentUriLoader<>(this);
        }

        public InputStreamFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        /**
         * Nothing is held beyond the resolver, so there is nothing to release.
         */
        @Override
        public void teardown() {
        }
    }

    /**
     * Loads {@link ParcelFileDescriptor}s from {@link Uri}s.
     */
    public static final class ParcelFileDescriptorFactory
            implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
            UriDataFetcherFactory<ParcelFileDescriptor> {
        /**
         * The resolver through which each ParcelFileDescriptor fetcher opens its Uri.
         */
        public final ContentResolver contentResolver;

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new ContentUriLoader<>(this);
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> buildFetcher(Uri uri) {
            return new FileDescriptorLocalUriFetcher(contentResolver, uri);
        }

        public ParcelFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public void teardown() {
        }
    }


    /**
     * Loads {@link AssetFileDescriptor}s from {@link Uri}s.
     */
    public static final class AssetFileDescriptorFactory
            implements ModelLoaderFactory<Uri, AssetFileDescriptor>, UriDataFetcherFactory<AssetFileDescriptor> {
        /**
         * The resolver through which each AssetFileDescriptor fetcher opens its Uri.
         */
        public final ContentResolver contentResolver;

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new ContentUriLoader<>(this);
        }

        @Override
        public DataFetcher<AssetFileDescriptor> buildFetcher(Uri uri) {
            return new AssetFileDescriptorLocalUriFetcher(contentResolver, uri);
        }


        public AssetFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public void teardown() {
        }
    }

}
