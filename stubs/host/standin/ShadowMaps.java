/*
 * Stand-in for Google's map renderer, the device side of the Maps SDK (not part of the app):
 * Robolectric shadows, registered in src/test/resources/robolectric.properties, that hand the
 * app's SupportMapFragment a GoogleMap which keeps its camera, markers, polylines and listeners in
 * memory and draws nothing. A camera move reports its start and, once the main thread is free, the
 * camera's idle state, as the renderer does, so the app's own map code runs on.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.UnaryOperator;

/**
 * Camera updates from the shadowed CameraUpdateFactory are kept in the shared updates map and
 * applied when a map moves. Unlike the SDK, this stub never lets padding or animation time affect
 * the camera, and it ignores padding, tilt and bearing in projections and bounds fits.
 */
public class ShadowMaps {
    /** The camera change each CameraUpdate stands for. */
    private static final Map<CameraUpdate, UnaryOperator<CameraPosition>> updates = Collections.synchronizedMap(new WeakHashMap<>());

    /** A renderer-side object that only has to exist: every call answers its type's default. */
    @SuppressWarnings("unchecked")
    static <T> T inert(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (result == boolean.class) {
                return false;
            } else if (result == int.class || result == float.class || result == long.class || result == double.class) {
                return ReflectionHelpers.defaultValueForType(result.getName());
            }
            return method.getName().equals("toString") ? type.getSimpleName() : null;
        });
    }

    /** A map object built on an inert renderer-side delegate (its shadow does the work). */
    static <T> T onInertDelegate(Class<T> type) {
        try {
            for (java.lang.reflect.Constructor<?> constructor : type.getDeclaredConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInterface()) {
                    constructor.setAccessible(true);
                    return type.cast(constructor.newInstance(inert(constructor.getParameterTypes()[0])));
                }
            }
            throw new IllegalStateException("no delegate constructor in " + type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The map that the app's map fragment was handed, or null. */
    public static GoogleMap mapOf(SupportMapFragment fragment) {
        return ((MapFragment) Shadow.extract(fragment)).map;
    }

    public static MapState of(GoogleMap map) {
        return Shadow.extract(map);
    }

    @Implements(SupportMapFragment.class)
    public static class MapFragment {
        private GoogleMap map;

        /** The renderer's view: an empty frame, since nothing is drawn. */
        @Implementation
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null) {
                map = new GoogleMap(inert(IGoogleMapDelegate.class));
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    @Implements(GoogleMap.class)
    public static class MapState {
        @RealObject
        private GoogleMap realMap;
        private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
        private final List<Marker> markers = new ArrayList<>();
        private final List<Polyline> polylines = new ArrayList<>();
        private UiSettings uiSettings;
        private boolean myLocationEnabled;
        private GoogleMap.OnCameraIdleListener idleListener;
        private GoogleMap.OnCameraMoveStartedListener moveStartedListener;
        private GoogleMap.OnCameraChangeListener changeListener;
        private GoogleMap.OnMarkerClickListener markerClickListener;

        @Implementation
        protected CameraPosition getCameraPosition() {
            return camera;
        }

        @Implementation
        protected void moveCamera(CameraUpdate update) {
            move(update, GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            move(update, GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }

        @Implementation
        protected void animateCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
            animateCamera(update, 0, callback);
        }

        @Implementation
        protected void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
            // The camera jumps at once, whatever durationMs says, and the callback only ever gets
            // onFinish on a later main-thread turn. The SDK animates over the duration and calls
            // onCancel when another move interrupts.
            move(update, GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(callback::onFinish);
            }
        }

        /** The user drags the map so that its centre comes to rest on the point. */
        public void dragTo(LatLng target) {
            move(CameraUpdateFactory.newLatLng(target), GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        }

        private void move(CameraUpdate update, int reason) {
            UnaryOperator<CameraPosition> change = updates.get(update);
            if (moveStartedListener != null) {
                moveStartedListener.onCameraMoveStarted(reason);
            }
            camera = change.apply(camera);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (changeListener != null) {
                    changeListener.onCameraChange(camera);
                }
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            });
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = onInertDelegate(Marker.class);
            MarkerState state = Shadow.extract(marker);
            state.map = this;
            state.position = options.getPosition();
            state.title = options.getTitle();
            state.rotation = options.getRotation();
            state.visible = options.isVisible();
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            Polyline polyline = onInertDelegate(Polyline.class);
            PolylineState state = Shadow.extract(polyline);
            state.map = this;
            state.points = new ArrayList<>(options.getPoints());
            polylines.add(polyline);
            return polyline;
        }

        @Implementation
        protected void clear() {
            markers.clear();
            polylines.clear();
        }

        @Implementation
        protected UiSettings getUiSettings() {
            if (uiSettings == null) {
                // The UiSettings sit on an inert delegate, so their setters change nothing and
                // every getter answers false. The SDK's UiSettings keep what was set.
                uiSettings = ReflectionHelpers.callConstructor(UiSettings.class,
                        ClassParameter.from(IUiSettingsDelegate.class, inert(IUiSettingsDelegate.class)));
            }
            return uiSettings;
        }

        @Implementation
        protected Projection getProjection() {
            Projection projection = ReflectionHelpers.callConstructor(Projection.class, ClassParameter.from(
                    com.google.android.gms.maps.internal.IProjectionDelegate.class, inert(com.google.android.gms.maps.internal.IProjectionDelegate.class)));
            ((ProjectionState) Shadow.extract(projection)).at = camera;
            return projection;
        }

        /**
         * Padding is ignored here. The SDK shifts the camera's centre and the projection by it.
         */
        @Implementation
        protected void setPadding(int left, int top, int right, int bottom) {
        }

        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
            // The flag is only stored, with no permission check. The SDK throws SecurityException
            // when location permission is missing.
            myLocationEnabled = enabled;
        }

        @Implementation
        protected void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
            idleListener = listener;
        }

        @Implementation
        protected void setOnCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener listener) {
            moveStartedListener = listener;
        }

        @Implementation
        protected void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
            changeListener = listener;
        }

        @Implementation
        protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            markerClickListener = listener;
        }

        @Implementation
        protected void setOnMarkerDragListener(GoogleMap.OnMarkerDragListener listener) {
        }

        /** The markers on the map now. */
        public List<Marker> markers() {
            return new ArrayList<>(markers);
        }

        /** The polylines on the map now. */
        public List<Polyline> polylines() {
            return new ArrayList<>(polylines);
        }

        public boolean isMyLocationShown() {
            return myLocationEnabled;
        }
    }

    @Implements(Marker.class)
    public static class MarkerState {
        private MapState map;
        private LatLng position;
        private String title;
        private float rotation;
        private boolean visible = true;
        private Object tag;

        @Implementation
        protected LatLng getPosition() {
            return position;
        }

        @Implementation
        protected void setPosition(LatLng position) {
            this.position = position;
        }

        @Implementation
        protected String getTitle() {
            return title;
        }

        @Implementation
        protected void setTitle(String title) {
            this.title = title;
        }

        @Implementation
        protected float getRotation() {
            return rotation;
        }

        @Implementation
        protected void setRotation(float rotation) {
            this.rotation = rotation;
        }

        @Implementation
        protected boolean isVisible() {
            return visible;
        }

        @Implementation
        protected void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Implementation
        protected Object getTag() {
            return tag;
        }

        @Implementation
        protected void setTag(Object tag) {
            this.tag = tag;
        }

        /**
         * The icon is dropped and no rendered look changes, unlike the SDK, which swaps the
         * marker's icon.
         */
        @Implementation
        protected void setIcon(BitmapDescriptor icon) {
        }

        @Implementation
        protected void hideInfoWindow() {
        }

        @Implementation
        protected void showInfoWindow() {
        }

        @Implementation
        protected void remove() {
            map.markers.removeIf(marker -> Shadow.extract(marker) == this);
        }

        @Implementation
        @Override
        public boolean equals(Object other) {
            return other instanceof Marker && Shadow.extract(other) == this;
        }

        @Implementation
        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }
    }

    @Implements(Polyline.class)
    public static class PolylineState {
        private MapState map;
        private List<LatLng> points;

        @Implementation
        protected List<LatLng> getPoints() {
            return points;
        }

        @Implementation
        protected void setPoints(List<LatLng> points) {
            this.points = new ArrayList<>(points);
        }

        @Implementation
        protected void remove() {
            map.polylines.removeIf(polyline -> Shadow.extract(polyline) == this);
        }

        @Implementation
        @Override
        public boolean equals(Object other) {
            return other instanceof Polyline && Shadow.extract(other) == this;
        }

        @Implementation
        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }
    }

    /** Web Mercator around the camera's target, on a 1080 x 1920 screen. */
    @Implements(Projection.class)
    public static class ProjectionState {
        /** The camera that the projection was taken at. */
        private CameraPosition at;

        private double scale() {
            return 256 * Math.pow(2, at.zoom);
        }

        private static double[] world(LatLng point) {
            double sin = Math.sin(Math.toRadians(point.latitude));
            return new double[]{(point.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
        }

        @Implementation
        protected Point toScreenLocation(LatLng location) {
            double[] centre = world(at.target);
            double[] point = world(location);
            // Unlike the SDK, which uses the map view's real size, the screen is fixed at 1080 x
            // 1920 with the target at pixel (540, 960), and tilt and bearing are ignored. At zoom
            // 10 the scale is 262144 px per world width, so a point 1 degree east of the target
            // lands at x ≈ 540 + 728 = 1268.
            return new Point((int) Math.round(540 + (point[0] - centre[0]) * scale()), (int) Math.round(960 + (point[1] - centre[1]) * scale()));
        }

        @Implementation
        protected LatLng fromScreenLocation(Point point) {
            double[] centre = world(at.target);
            double x = centre[0] + (point.x - 540) / scale();
            double y = centre[1] + (point.y - 960) / scale();
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
            return new LatLng(latitude, x * 360 - 180);
        }
    }

    @Implements(CameraUpdateFactory.class)
    public static class CameraUpdates {
        private static CameraUpdate update(UnaryOperator<CameraPosition> change) {
            CameraUpdate update = ReflectionHelpers.callConstructor(CameraUpdate.class,
                    ClassParameter.from(com.google.android.gms.dynamic.IObjectWrapper.class, ObjectWrapper.wrap(change)));
            updates.put(update, change);
            return update;
        }

        private static CameraPosition at(CameraPosition from, LatLng target, float zoom) {
            return new CameraPosition(target, zoom, from.tilt, from.bearing);
        }

        @Implementation
        protected static CameraUpdate newCameraPosition(CameraPosition position) {
            return update(from -> position);
        }

        @Implementation
        protected static CameraUpdate newLatLng(LatLng target) {
            return update(from -> at(from, target, from.zoom));
        }

        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
            return update(from -> at(from, target, zoom));
        }

        @Implementation
        protected static CameraUpdate zoomTo(float zoom) {
            return update(from -> at(from, from.target, zoom));
        }

        @Implementation
        protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
            return update(from -> {
                double span = Math.max(bounds.northeast.longitude - bounds.southwest.longitude,
                        bounds.northeast.latitude - bounds.southwest.latitude);
                // Padding and the view's size play no part, unlike the SDK's fit. Zoom is log2(360
                // / span) over the larger of the longitude and latitude spans in degrees, capped
                // at 21. A span of 0.05 gives log2(7200) ≈ 12.8, and a single point gives 21.
                float zoom = span <= 0 ? 21f : (float) Math.min(21, Math.log(360 / span) / Math.log(2));
                return at(from, bounds.getCenter(), zoom);
            });
        }

        @Implementation
        protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
            // Width and height are dropped, so this fits exactly as the two-argument form does.
            return newLatLngBounds(bounds, padding);
        }
    }

    @Implements(BitmapDescriptorFactory.class)
    public static class BitmapDescriptors {
        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap image) {
            // No MapsInitializer call is needed here, whereas the SDK's factory throws when maps
            // are not initialized. The descriptor only wraps its argument and is never drawn.
            return new BitmapDescriptor(ObjectWrapper.wrap(image));
        }

        @Implementation
        protected static BitmapDescriptor fromResource(int resourceId) {
            return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
        }

        @Implementation
        protected static BitmapDescriptor defaultMarker() {
            return new BitmapDescriptor(ObjectWrapper.wrap(BitmapDescriptorFactory.HUE_RED));
        }

        @Implementation
        protected static BitmapDescriptor defaultMarker(float hue) {
            return new BitmapDescriptor(ObjectWrapper.wrap(hue));
        }
    }
}
