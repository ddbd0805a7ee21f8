/*
 * Holds an image-annotation result as a tree of immutable holder classes: ResponseAnnotate wraps
 * an array of Response, and each Response carries optional per-feature results (faces, logos,
 * labels, landmarks, text, localized objects, image properties, safe-search, crop hints and web
 * detection) that nest further down to colors, landmarks, web pages and images. Nothing is
 * computed or validated; each holder only stores what its main constructor receives, and any
 * getters return it unchanged. Every holder also has a mask constructor, taking an int and a
 * DefaultConstructorMarker, that replaces each argument whose bit is set with null before
 * delegating to the main constructor. Every holder's no-argument constructor sets all of its bits,
 * so a fresh instance has every field null. Any field, array or array element can therefore be
 * null, and callers must check before use.
 */
package com.fenvolia.taskerm.google.vision;

import android.support.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Keep makes code shrinking retain this class and its members under their declared names, so
 * anything that finds these fields or constructors by name at run time keeps matching; the nested
 * holders carry the same annotation for the same reason.
 */
@Keep
public final class ResponseAnnotate {
    /**
     * Null after the no-argument constructor or when bit 1 of the mask is set; otherwise it is the
     * exact array reference the caller passed, with no copy made.
     */
    private final Response[] responses;

    /**
     * Returns the stored array itself, so elements written through it are seen by every holder of
     * this object; only the reference is final, not the contents.
     */
    public final Response[] getResponses() {
        return this.responses;
    }

    /**
     * Accepts null and empty arrays alike without checks; a caller cannot tell "no responses" from
     * "field absent" except by testing both.
     */
    public ResponseAnnotate(Response[] responses) {
        this.responses = responses;
    }

    // Default-argument constructor: every bit set in mask replaces the matching argument with null.
    public ResponseAnnotate(Response[] responses, int mask, DefaultConstructorMarker marker) {
        // Only bit 1 is tested: mask 1 gives null, mask 0 keeps the argument, and mask 2 also
        // keeps it because higher bits are ignored here; the marker argument is never read, its
        // type only keeps this signature apart from the others.
        this((mask & 1) != 0 ? (Response[]) null : responses);
    }

    public ResponseAnnotate() {
        // Passes mask 1 so the single field ends up null; passing null as the marker is fine
        // because it is never read.
        this(null, 1, null);
    }

    /**
     * One entry of the response array; each feature field stays null unless that feature's data
     * was supplied, so a caller reading one feature must not assume the others are present.
     */
    @Keep
    public static final class Response {
        /**
         * Single-object features (crop hints, image properties, safe search, web detection) are
         * plain references, while the repeatable ones are arrays that may be null, empty or
         * contain null elements.
         */
        private final CropHintsAnnotation cropHintsAnnotation;
        private final FaceAnnotation[] faceAnnotations;
        private final ImageProperties imagePropertiesAnnotation;
        /**
         * Label, landmark, logo and text results all share EntityAnnotation, so code that reads
         * one of these arrays reads the same shape for all four.
         */
        private final EntityAnnotation[] labelAnnotations;
        private final EntityAnnotation[] landmarkAnnotations;
        private final EntityAnnotation[] logoAnnotations;
        private final LocalizedObjectAnnotation[] localizedObjectAnnotations;
        private final SafeSearchAnnotation safeSearchAnnotation;
        private final EntityAnnotation[] textAnnotations;
        private final WebDetection webDetection;

        public final CropHintsAnnotation getCropHintsAnnotation() {
            return this.cropHintsAnnotation;
        }

        public final FaceAnnotation[] getFaceAnnotations() {
            return this.faceAnnotations;
        }

        public final ImageProperties getImagePropertiesAnnotation() {
            return this.imagePropertiesAnnotation;
        }

        public final EntityAnnotation[] getLabelAnnotations() {
            return this.labelAnnotations;
        }

        public final EntityAnnotation[] getLandmarkAnnotations() {
            return this.landmarkAnnotations;
        }

        public final LocalizedObjectAnnotation[] getLocalizedObjectAnnotations() {
            return this.localizedObjectAnnotations;
        }

        public final EntityAnnotation[] getLogoAnnotations() {
            return this.logoAnnotations;
        }

        public final SafeSearchAnnotation getSafeSearchAnnotation() {
            return this.safeSearchAnnotation;
        }

        public final EntityAnnotation[] getTextAnnotations() {
            return this.textAnnotations;
        }

        public final WebDetection getWebDetection() {
            return this.webDetection;
        }

        /**
         * Parameter order (faces, logos, labels, landmarks, text, localized objects, image
         * properties, safe search, crop hints, web detection) differs from the field declaration
         * order, and the mask bits of the next constructor follow this parameter order.
         */
        public Response(FaceAnnotation[] faceAnnotations, EntityAnnotation[] logoAnnotations, EntityAnnotation[] labelAnnotations, EntityAnnotation[] landmarkAnnotations, EntityAnnotation[] textAnnotations, LocalizedObjectAnnotation[] localizedObjectAnnotations, ImageProperties imagePropertiesAnnotation, SafeSearchAnnotation safeSearchAnnotation, CropHintsAnnotation cropHintsAnnotation, WebDetection webDetection) {
            this.faceAnnotations = faceAnnotations;
            this.logoAnnotations = logoAnnotations;
            this.labelAnnotations = labelAnnotations;
            this.landmarkAnnotations = landmarkAnnotations;
            this.textAnnotations = textAnnotations;
            this.localizedObjectAnnotations = localizedObjectAnnotations;
            this.imagePropertiesAnnotation = imagePropertiesAnnotation;
            this.safeSearchAnnotation = safeSearchAnnotation;
            this.cropHintsAnnotation = cropHintsAnnotation;
            this.webDetection = webDetection;
        }

        public Response(FaceAnnotation[] faceAnnotations, EntityAnnotation[] logoAnnotations, EntityAnnotation[] labelAnnotations, EntityAnnotation[] landmarkAnnotations, EntityAnnotation[] textAnnotations, LocalizedObjectAnnotation[] localizedObjectAnnotations, ImageProperties imagePropertiesAnnotation, SafeSearchAnnotation safeSearchAnnotation, CropHintsAnnotation cropHintsAnnotation, WebDetection webDetection, int mask, DefaultConstructorMarker marker) {
            // Bit per parameter in order: 1 faces, 2 logos, 4 labels, 8 landmarks, 0x10 text, 0x20
            // localized objects, 0x40 image properties, 0x80 safe search, 0x100 crop hints, 0x200
            // web detection; for example mask 0x41 (65) nulls faceAnnotations and
            // imagePropertiesAnnotation and keeps the other eight arguments.
            this((mask & 1) != 0 ? (FaceAnnotation[]) null : faceAnnotations,
                    (mask & 2) != 0 ? (EntityAnnotation[]) null : logoAnnotations,
                    (mask & 4) != 0 ? (EntityAnnotation[]) null : labelAnnotations,
                    (mask & 8) != 0 ? (EntityAnnotation[]) null : landmarkAnnotations,
                    (mask & 0x10) != 0 ? (EntityAnnotation[]) null : textAnnotations,
                    (mask & 0x20) != 0 ? (LocalizedObjectAnnotation[]) null : localizedObjectAnnotations,
                    (mask & 0x40) != 0 ? (ImageProperties) null : imagePropertiesAnnotation,
                    (mask & 0x80) != 0 ? (SafeSearchAnnotation) null : safeSearchAnnotation,
                    (mask & 0x100) != 0 ? (CropHintsAnnotation) null : cropHintsAnnotation,
                    (mask & 0x200) != 0 ? (WebDetection) null : webDetection);
        }

        public Response() {
            // 1023 is 0x3FF, the ten lowest bits, one per parameter, so every field ends up null.
            this(null, null, null, null, null, null, null, null, null, null, 1023, null);
        }
    }

    /**
     * Groups six web-search result arrays; three of them hold WebPage.WebImage, the same image
     * type that WebPage itself uses for its own matching-image arrays.
     */
    @Keep
    public static final class WebDetection {
        private final WebLabel[] bestGuessLabels;
        private final WebPage.WebImage[] fullMatchingImages;
        private final WebPage.WebImage[] partialMatchingImages;
        private final WebPage[] pagesWithMatchingImages;
        private final WebEntity[] webEntities;
        private final WebPage.WebImage[] visuallySimilarImages;

        public final WebLabel[] getBestGuessLabels() {
            return this.bestGuessLabels;
        }

        public final WebPage.WebImage[] getFullMatchingImages() {
            return this.fullMatchingImages;
        }

        public final WebPage.WebImage[] getPartialMatchingImages() {
            return this.partialMatchingImages;
        }

        public final WebPage[] getPagesWithMatchingImages() {
            return this.pagesWithMatchingImages;
        }

        public final WebEntity[] getWebEntities() {
            return this.webEntities;
        }

        public final WebPage.WebImage[] getVisuallySimilarImages() {
            return this.visuallySimilarImages;
        }

        /**
         * Constructor order starts with pagesWithMatchingImages, not with the first declared
         * field, so a positional call must follow this list rather than the field list above.
         */
        public WebDetection(WebPage[] pagesWithMatchingImages, WebPage.WebImage[] partialMatchingImages, WebPage.WebImage[] visuallySimilarImages, WebLabel[] bestGuessLabels, WebPage.WebImage[] fullMatchingImages, WebEntity[] webEntities) {
            this.pagesWithMatchingImages = pagesWithMatchingImages;
            this.partialMatchingImages = partialMatchingImages;
            this.visuallySimilarImages = visuallySimilarImages;
            this.bestGuessLabels = bestGuessLabels;
            this.fullMatchingImages = fullMatchingImages;
            this.webEntities = webEntities;
        }

        public WebDetection(WebPage[] pagesWithMatchingImages, WebPage.WebImage[] partialMatchingImages, WebPage.WebImage[] visuallySimilarImages, WebLabel[] bestGuessLabels, WebPage.WebImage[] fullMatchingImages, WebEntity[] webEntities, int mask, DefaultConstructorMarker marker) {
            // Bits follow parameter order: 1 pages, 2 partial images, 4 similar images, 8
            // best-guess labels, 0x10 full images, 0x20 entities; for example mask 0x18 (24) nulls
            // bestGuessLabels and fullMatchingImages only.
            this((mask & 1) != 0 ? (WebPage[]) null : pagesWithMatchingImages,
                    (mask & 2) != 0 ? (WebPage.WebImage[]) null : partialMatchingImages,
                    (mask & 4) != 0 ? (WebPage.WebImage[]) null : visuallySimilarImages,
                    (mask & 8) != 0 ? (WebLabel[]) null : bestGuessLabels,
                    (mask & 0x10) != 0 ? (WebPage.WebImage[]) null : fullMatchingImages,
                    (mask & 0x20) != 0 ? (WebEntity[]) null : webEntities);
        }

        public WebDetection() {
            // 63 is 0x3F, six bits for six parameters, so every array starts null.
            this(null, null, null, null, null, null, 63, null);
        }

        /**
         * A page found with a matching image; its two image arrays reuse the nested WebImage type,
         * each element carrying its own optional score and url.
         */
        @Keep
        public static final class WebPage {
            private final WebImage[] fullMatchingImages;
            private final String pageTitle;
            private final WebImage[] partialMatchingImages;
            /**
             * Boxed Float so a missing score is null rather than 0; unboxing it without a null
             * check throws NullPointerException.
             */
            private final Float score;
            private final String url;

            public final String getPageTitle() {
                return this.pageTitle;
            }

            public final WebImage[] getFullMatchingImages() {
                return this.fullMatchingImages;
            }

            public final Float getScore() {
                return this.score;
            }

            public final WebImage[] getPartialMatchingImages() {
                return this.partialMatchingImages;
            }

            public final String getUrl() {
                return this.url;
            }

            /**
             * Takes pageTitle first and url last, which differs from the field declaration order.
             */
            public WebPage(String pageTitle, WebImage[] fullMatchingImages, Float score, WebImage[] partialMatchingImages, String url) {
                this.pageTitle = pageTitle;
                this.fullMatchingImages = fullMatchingImages;
                this.score = score;
                this.partialMatchingImages = partialMatchingImages;
                this.url = url;
            }

            public WebPage(String pageTitle, WebImage[] fullMatchingImages, Float score, WebImage[] partialMatchingImages, String url, int mask, DefaultConstructorMarker marker) {
                // Bits: 1 pageTitle, 2 fullMatchingImages, 4 score, 8 partialMatchingImages, 0x10
                // url; for example mask 0x14 (20) nulls score and url and keeps the title and both
                // image arrays.
                this((mask & 1) != 0 ? (String) null : pageTitle,
                        (mask & 2) != 0 ? (WebImage[]) null : fullMatchingImages,
                        (mask & 4) != 0 ? (Float) null : score,
                        (mask & 8) != 0 ? (WebImage[]) null : partialMatchingImages,
                        (mask & 0x10) != 0 ? (String) null : url);
            }

            public WebPage() {
                // 31 is 0x1F, five bits for the five parameters.
                this(null, null, null, null, null, 31, null);
            }

            /**
             * Smallest web-result unit: a url with an optional score, either of which may be null.
             */
            @Keep
            public static final class WebImage {
                private final Float score;
                private final String url;

                public final Float getScore() {
                    return this.score;
                }

                public final String getUrl() {
                    return this.url;
                }

                public WebImage(Float score, String url) {
                    this.score = score;
                    this.url = url;
                }

                public WebImage(Float score, String url, int mask, DefaultConstructorMarker marker) {
                    // Mask 2 keeps score and nulls url; mask 1 does the reverse; mask 3 nulls
                    // both.
                    this((mask & 1) != 0 ? (Float) null : score, (mask & 2) != 0 ? (String) null : url);
                }

                public WebImage() {
                    // 3 sets both bits, so score and url start null.
                    this(null, null, 3, null);
                }
            }
        }

        /**
         * A best-guess label text with its language code, each independently nullable.
         */
        @Keep
        public static final class WebLabel {
            private final String label;
            private final String languageCode;

            public final String getLabel() {
                return this.label;
            }

            public final String getLanguageCode() {
                return this.languageCode;
            }

            public WebLabel(String label, String languageCode) {
                this.label = label;
                this.languageCode = languageCode;
            }

            public WebLabel(String label, String languageCode, int mask, DefaultConstructorMarker marker) {
                // Bit 1 nulls label and bit 2 nulls languageCode.
                this((mask & 1) != 0 ? (String) null : label, (mask & 2) != 0 ? (String) null : languageCode);
            }

            public WebLabel() {
                this(null, null, 3, null);
            }
        }

        /**
         * A web entity with an id, a description and an optional boxed score.
         */
        @Keep
        public static final class WebEntity {
            private final String description;
            private final String entityId;
            private final Float score;

            public final String getDescription() {
                return this.description;
            }

            public final String getEntityId() {
                return this.entityId;
            }

            public final Float getScore() {
                return this.score;
            }

            /**
             * Order is entityId, description, score, while the fields are declared description
             * first; positional callers must use this order.
             */
            public WebEntity(String entityId, String description, Float score) {
                this.entityId = entityId;
                this.description = description;
                this.score = score;
            }

            public WebEntity(String entityId, String description, Float score, int mask, DefaultConstructorMarker marker) {
                // Bits: 1 entityId, 2 description, 4 score; for example mask 5 nulls entityId and
                // score but keeps description.
                this((mask & 1) != 0 ? (String) null : entityId, (mask & 2) != 0 ? (String) null : description,
                        (mask & 4) != 0 ? (Float) null : score);
            }

            public WebEntity() {
                // 7 sets all three bits.
                this(null, null, null, 7, null);
            }
        }
    }

    /**
     * Wraps an array of crop suggestions; the nested CropHint type is declared before the getter
     * and constructors.
     */
    @Keep
    public static final class CropHintsAnnotation {
        private final CropHint[] cropHints;

        /**
         * One crop suggestion: a region plus two optional boxed scores.
         */
        @Keep
        public static final class CropHint {
            private final BoundingPoly boundingPoly;
            private final Float confidence;
            /**
             * Boxed like confidence, so either value may be null independently of the other and of
             * the region.
             */
            private final Float importanceFraction;

            public final BoundingPoly getBoundingPoly() {
                return this.boundingPoly;
            }

            public final Float getConfidence() {
                return this.confidence;
            }

            public final Float getImportanceFraction() {
                return this.importanceFraction;
            }

            public CropHint(BoundingPoly boundingPoly, Float confidence, Float importanceFraction) {
                this.boundingPoly = boundingPoly;
                this.confidence = confidence;
                this.importanceFraction = importanceFraction;
            }

            public CropHint(BoundingPoly boundingPoly, Float confidence, Float importanceFraction, int mask, DefaultConstructorMarker marker) {
                // Bits: 1 boundingPoly, 2 confidence, 4 importanceFraction; mask 6 keeps only the
                // region.
                this((mask & 1) != 0 ? (BoundingPoly) null : boundingPoly, (mask & 2) != 0 ? (Float) null : confidence,
                        (mask & 4) != 0 ? (Float) null : importanceFraction);
            }

            public CropHint() {
                // 7 nulls all three fields.
                this(null, null, null, 7, null);
            }
        }

        public final CropHint[] getCropHints() {
            return this.cropHints;
        }

        /**
         * Stores the array reference as given, with no copy and no null or length check.
         */
        public CropHintsAnnotation(CropHint[] cropHints) {
            this.cropHints = cropHints;
        }

        public CropHintsAnnotation(CropHint[] cropHints, int mask, DefaultConstructorMarker marker) {
            // Only bit 1 is tested, so any odd mask nulls the array and any even mask keeps it.
            this((mask & 1) != 0 ? (CropHint[]) null : cropHints);
        }

        public CropHintsAnnotation() {
            this(null, 1, null);
        }
    }

    /**
     * Five Likelihood ratings, each independently nullable; a null rating is a separate state from
     * any value the Likelihood type defines.
     */
    @Keep
    public static final class SafeSearchAnnotation {
        private final Likelihood adult;
        private final Likelihood medical;
        private final Likelihood racy;
        private final Likelihood spoof;
        private final Likelihood violence;

        public final Likelihood getAdult() {
            return this.adult;
        }

        public final Likelihood getMedical() {
            return this.medical;
        }

        public final Likelihood getRacy() {
            return this.racy;
        }

        public final Likelihood getSpoof() {
            return this.spoof;
        }

        public final Likelihood getViolence() {
            return this.violence;
        }

        /**
         * Parameter order is adult, spoof, medical, violence, racy, which differs from the field
         * declaration order; swapping two arguments compiles silently because all five share one
         * type.
         */
        public SafeSearchAnnotation(Likelihood adult, Likelihood spoof, Likelihood medical, Likelihood violence, Likelihood racy) {
            this.adult = adult;
            this.spoof = spoof;
            this.medical = medical;
            this.violence = violence;
            this.racy = racy;
        }

        public SafeSearchAnnotation(Likelihood adult, Likelihood spoof, Likelihood medical, Likelihood violence, Likelihood racy, int mask, DefaultConstructorMarker marker) {
            // Bits follow parameter order: 1 adult, 2 spoof, 4 medical, 8 violence, 0x10 racy; for
            // example mask 0x0A (10) nulls spoof and violence.
            this((mask & 1) != 0 ? (Likelihood) null : adult, (mask & 2) != 0 ? (Likelihood) null : spoof,
                    (mask & 4) != 0 ? (Likelihood) null : medical, (mask & 8) != 0 ? (Likelihood) null : violence,
                    (mask & 0x10) != 0 ? (Likelihood) null : racy);
        }

        public SafeSearchAnnotation() {
            // 31 sets all five bits.
            this(null, null, null, null, null, 31, null);
        }
    }

    /**
     * One located object: identifier, language, name, optional boxed score and region.
     */
    @Keep
    public static final class LocalizedObjectAnnotation {
        private final BoundingPoly boundingPoly;
        private final String languageCode;
        private final String mid;
        private final String name;
        private final Float score;

        public final BoundingPoly getBoundingPoly() {
            return this.boundingPoly;
        }

        public final String getLanguageCode() {
            return this.languageCode;
        }

        public final String getMid() {
            return this.mid;
        }

        public final String getName() {
            return this.name;
        }

        public final Float getScore() {
            return this.score;
        }

        /**
         * Order is mid, languageCode, name, score, boundingPoly; the three String parameters share
         * a type, so a swapped argument is not caught at compile time.
         */
        public LocalizedObjectAnnotation(String mid, String languageCode, String name, Float score, BoundingPoly boundingPoly) {
            this.mid = mid;
            this.languageCode = languageCode;
            this.name = name;
            this.score = score;
            this.boundingPoly = boundingPoly;
        }

        public LocalizedObjectAnnotation(String mid, String languageCode, String name, Float score, BoundingPoly boundingPoly, int mask, DefaultConstructorMarker marker) {
            // Bits: 1 mid, 2 languageCode, 4 name, 8 score, 0x10 boundingPoly; mask 0x18 (24)
            // keeps the three strings and nulls score and region.
            this((mask & 1) != 0 ? (String) null : mid, (mask & 2) != 0 ? (String) null : languageCode,
                    (mask & 4) != 0 ? (String) null : name, (mask & 8) != 0 ? (Float) null : score,
                    (mask & 0x10) != 0 ? (BoundingPoly) null : boundingPoly);
        }

        public LocalizedObjectAnnotation() {
            // 31 sets all five bits.
            this(null, null, null, null, null, 31, null);
        }
    }

    /**
     * Shared result shape for the label, landmark, logo and text arrays of Response.
     */
    @Keep
    public static final class EntityAnnotation {
        private final String description;
        private final String locale;
        /**
         * Array of location entries, each wrapping a LatLng2; the array, any element, and any
         * element's coordinates may be null.
         */
        private final LocationInfo[] locations;
        private final String mid;
        private final Float score;

        /**
         * Thin wrapper holding one coordinate pair.
         */
        @Keep
        public static final class LocationInfo {
            private final LatLng2 latLng;

            /**
             * Stores a coordinate pair set only through its constructors.
             */
            public static final class LatLng2 {
                /**
                 * Both coordinates are kept as strings, so any numeric use must parse them and
                 * handle null or malformed text.
                 */
                private final String latitude;
                private final String longitude;

                public LatLng2(String latitude, String longitude) {
                    this.latitude = latitude;
                    this.longitude = longitude;
                }

                public LatLng2(String latitude, String longitude, int mask, DefaultConstructorMarker marker) {
                    // Bit 1 nulls latitude and bit 2 nulls longitude; mask 3 nulls both.
                    this((mask & 1) != 0 ? (String) null : latitude, (mask & 2) != 0 ? (String) null : longitude);
                }

                public LatLng2() {
                    this(null, null, 3, null);
                }
            }

            public final LatLng2 getLatLng() {
                return this.latLng;
            }

            public LocationInfo(LatLng2 latLng) {
                this.latLng = latLng;
            }

            public LocationInfo(LatLng2 latLng, int mask, DefaultConstructorMarker marker) {
                // Only bit 1 matters; mask 1 leaves the wrapper with a null coordinate pair.
                this((mask & 1) != 0 ? (LatLng2) null : latLng);
            }

            public LocationInfo() {
                this(null, 1, null);
            }
        }

        public final String getDescription() {
            return this.description;
        }

        public final String getLocale() {
            return this.locale;
        }

        public final LocationInfo[] getLocations() {
            return this.locations;
        }

        public final String getMid() {
            return this.mid;
        }

        public final Float getScore() {
            return this.score;
        }

        /**
         * Order is mid, locale, description, score, locations, which differs from the field order
         * where description comes first.
         */
        public EntityAnnotation(String mid, String locale, String description, Float score, LocationInfo[] locations) {
            this.mid = mid;
            this.locale = locale;
            this.description = description;
            this.score = score;
            this.locations = locations;
        }

        public EntityAnnotation(String mid, String locale, String description, Float score, LocationInfo[] locations, int mask, DefaultConstructorMarker marker) {
            // Bits: 1 mid, 2 locale, 4 description, 8 score, 0x10 locations; for example mask 0x13
            // (19) nulls mid, locale and locations but keeps description and score.
            this((mask & 1) != 0 ? (String) null : mid, (mask & 2) != 0 ? (String) null : locale,
                    (mask & 4) != 0 ? (String) null : description, (mask & 8) != 0 ? (Float) null : score,
                    (mask & 0x10) != 0 ? (LocationInfo[]) null : locations);
        }

        public EntityAnnotation() {
            // 31 nulls all five fields.
            this(null, null, null, null, null, 31, null);
        }
    }

    /**
     * Reaching a color takes four nullable hops: ImageProperties, then DominantColorsAnnotation,
     * then each ColorInfo in its array, then Color; a null at any level ends the chain.
     */
    @Keep
    public static final class ImageProperties {
        private final DominantColorsAnnotation dominantColors;

        @Keep
        public static final class DominantColorsAnnotation {
            /**
             * Array of dominant-color entries, stored and returned by reference.
             */
            private final ColorInfo[] colors;

            @Keep
            public static final class ColorInfo {
                /**
                 * The three fields of a color entry are each nullable, so a score or pixel
                 * fraction can be present without a color and the reverse.
                 */
                private final Color color;
                private final Float pixelFraction;
                private final Float score;

                @Keep
                public static final class Color {
                    /**
                     * Each channel is a separate boxed Float, so one channel such as alpha can be
                     * null while the others hold values.
                     */
                    private final Float alpha;
                    private final Float blue;
                    private final Float green;
                    private final Float red;

                    public final Float getAlpha() {
                        return this.alpha;
                    }

                    public final Float getBlue() {
                        return this.blue;
                    }

                    public final Float getGreen() {
                        return this.green;
                    }

                    public final Float getRed() {
                        return this.red;
                    }

                    /**
                     * Takes channels in red, green, blue, alpha order, which is the reverse of the
                     * field declaration order.
                     */
                    public Color(Float red, Float green, Float blue, Float alpha) {
                        this.red = red;
                        this.green = green;
                        this.blue = blue;
                        this.alpha = alpha;
                    }

                    public Color(Float red, Float green, Float blue, Float alpha, int mask, DefaultConstructorMarker marker) {
                        // Bits: 1 red, 2 green, 4 blue, 8 alpha; mask 8 keeps the three color
                        // channels and nulls alpha.
                        this((mask & 1) != 0 ? (Float) null : red, (mask & 2) != 0 ? (Float) null : green,
                                (mask & 4) != 0 ? (Float) null : blue, (mask & 8) != 0 ? (Float) null : alpha);
                    }

                    public Color() {
                        // 15 is 0xF, all four channel bits.
                        this(null, null, null, null, 15, null);
                    }
                }

                public final Color getColor() {
                    return this.color;
                }

                public final Float getPixelFraction() {
                    return this.pixelFraction;
                }

                public final Float getScore() {
                    return this.score;
                }

                /**
                 * Order is color, score, pixelFraction; score and pixelFraction share the Float
                 * type, so swapping them compiles silently.
                 */
                public ColorInfo(Color color, Float score, Float pixelFraction) {
                    this.color = color;
                    this.score = score;
                    this.pixelFraction = pixelFraction;
                }

                public ColorInfo(Color color, Float score, Float pixelFraction, int mask, DefaultConstructorMarker marker) {
                    // Bits: 1 color, 2 score, 4 pixelFraction; mask 1 keeps both numbers but drops
                    // the color.
                    this((mask & 1) != 0 ? (Color) null : color, (mask & 2) != 0 ? (Float) null : score,
                            (mask & 4) != 0 ? (Float) null : pixelFraction);
                }

                public ColorInfo() {
                    this(null, null, null, 7, null);
                }
            }

            public final ColorInfo[] getColors() {
                return this.colors;
            }

            public DominantColorsAnnotation(ColorInfo[] colors) {
                this.colors = colors;
            }

            public DominantColorsAnnotation(ColorInfo[] colors, int mask, DefaultConstructorMarker marker) {
                // Odd masks null the colors array; even masks keep it.
                this((mask & 1) != 0 ? (ColorInfo[]) null : colors);
            }

            public DominantColorsAnnotation() {
                this(null, 1, null);
            }
        }

        public final DominantColorsAnnotation getDominantColors() {
            return this.dominantColors;
        }

        public ImageProperties(DominantColorsAnnotation dominantColors) {
            this.dominantColors = dominantColors;
        }

        public ImageProperties(DominantColorsAnnotation dominantColors, int mask, DefaultConstructorMarker marker) {
            // Odd masks null dominantColors; even masks keep it.
            this((mask & 1) != 0 ? (DominantColorsAnnotation) null : dominantColors);
        }

        public ImageProperties() {
            this(null, 1, null);
        }
    }

    /**
     * One detected face: two regions, a landmark array, three boxed angles, two boxed confidences
     * and seven Likelihood ratings, every one of them nullable.
     */
    @Keep
    public static final class FaceAnnotation {
        /**
         * Two separate regions are kept, boundingPoly and fdBoundingPoly, and nothing here relates
         * one to the other.
         */
        private final BoundingPoly boundingPoly;
        private final Likelihood angerLikelihood;
        private final Likelihood blurredLikelihood;
        private final Float detectionConfidence;
        private final BoundingPoly fdBoundingPoly;
        private final Likelihood headwearLikelihood;
        private final Likelihood joyLikelihood;
        private final Landmark[] landmarks;
        private final Float landmarkingConfidence;
        private final Float panAngle;
        private final Float rollAngle;
        private final Likelihood sorrowLikelihood;
        private final Likelihood surpriseLikelihood;
        private final Float tiltAngle;
        private final Likelihood underExposedLikelihood;

        /**
         * Pairs a landmark kind with a position; either may be null.
         */
        @Keep
        public static final class Landmark {
            private final Position position;
            private final Type type;

            /**
             * UNKNOWN_LANDMARK is a real constant, distinct from a null type; renaming a constant
             * changes its name() and reordering changes its ordinal(), so either breaks anything
             * that matches on them.
             */
            @Keep
            public enum Type {
                UNKNOWN_LANDMARK,
                LEFT_EYE,
                RIGHT_EYE,
                LEFT_OF_LEFT_EYEBROW,
                RIGHT_OF_LEFT_EYEBROW,
                LEFT_OF_RIGHT_EYEBROW,
                RIGHT_OF_RIGHT_EYEBROW,
                MIDPOINT_BETWEEN_EYES,
                NOSE_TIP,
                UPPER_LIP,
                LOWER_LIP,
                MOUTH_LEFT,
                MOUTH_RIGHT,
                MOUTH_CENTER,
                NOSE_BOTTOM_RIGHT,
                NOSE_BOTTOM_LEFT,
                NOSE_BOTTOM_CENTER,
                LEFT_EYE_TOP_BOUNDARY,
                LEFT_EYE_RIGHT_CORNER,
                LEFT_EYE_BOTTOM_BOUNDARY,
                LEFT_EYE_LEFT_CORNER,
                RIGHT_EYE_TOP_BOUNDARY,
                RIGHT_EYE_RIGHT_CORNER,
                RIGHT_EYE_BOTTOM_BOUNDARY,
                RIGHT_EYE_LEFT_CORNER,
                LEFT_EYEBROW_UPPER_MIDPOINT,
                RIGHT_EYEBROW_UPPER_MIDPOINT,
                LEFT_EAR_TRAGION,
                RIGHT_EAR_TRAGION,
                LEFT_EYE_PUPIL,
                RIGHT_EYE_PUPIL,
                FOREHEAD_GLABELLA,
                CHIN_GNATHION,
                CHIN_LEFT_GONION,
                CHIN_RIGHT_GONION
            }

            public final Type getType() {
                return this.type;
            }

            public final Position getPosition() {
                return this.position;
            }

            /**
             * Stores both references as given; a null type is allowed and is not replaced by
             * UNKNOWN_LANDMARK.
             */
            public Landmark(Type type, Position position) {
                this.type = type;
                this.position = position;
            }

            public Landmark(Type type, Position position, int mask, DefaultConstructorMarker marker) {
                // Bit 1 nulls type and bit 2 nulls position; mask 3, used by the no-argument
                // constructor, nulls both.
                this((mask & 1) != 0 ? (Type) null : type, (mask & 2) != 0 ? (Position) null : position);
            }

            public Landmark() {
                this(null, null, 3, null);
            }
        }

        public final BoundingPoly getBoundingPoly() {
            return this.boundingPoly;
        }

        public final BoundingPoly getFdBoundingPoly() {
            return this.fdBoundingPoly;
        }

        public final Landmark[] getLandmarks() {
            return this.landmarks;
        }

        public final Float getRollAngle() {
            return this.rollAngle;
        }

        public final Float getPanAngle() {
            return this.panAngle;
        }

        public final Float getTiltAngle() {
            return this.tiltAngle;
        }

        public final Float getDetectionConfidence() {
            return this.detectionConfidence;
        }

        public final Float getLandmarkingConfidence() {
            return this.landmarkingConfidence;
        }

        public final Likelihood getJoyLikelihood() {
            return this.joyLikelihood;
        }

        public final Likelihood getSorrowLikelihood() {
            return this.sorrowLikelihood;
        }

        public final Likelihood getAngerLikelihood() {
            return this.angerLikelihood;
        }

        public final Likelihood getSurpriseLikelihood() {
            return this.surpriseLikelihood;
        }

        public final Likelihood getUnderExposedLikelihood() {
            return this.underExposedLikelihood;
        }

        public final Likelihood getBlurredLikelihood() {
            return this.blurredLikelihood;
        }

        public final Likelihood getHeadwearLikelihood() {
            return this.headwearLikelihood;
        }

        /**
         * Fifteen positional parameters, many of the same type: the three angles and two
         * confidences are all Float and the seven ratings all Likelihood, so a misordered call
         * compiles silently.
         */
        public FaceAnnotation(BoundingPoly boundingPoly, BoundingPoly fdBoundingPoly, Landmark[] landmarks, Float rollAngle, Float panAngle, Float tiltAngle, Float detectionConfidence, Float landmarkingConfidence, Likelihood joyLikelihood, Likelihood sorrowLikelihood, Likelihood angerLikelihood, Likelihood surpriseLikelihood, Likelihood underExposedLikelihood, Likelihood blurredLikelihood, Likelihood headwearLikelihood) {
            this.boundingPoly = boundingPoly;
            this.fdBoundingPoly = fdBoundingPoly;
            this.landmarks = landmarks;
            this.rollAngle = rollAngle;
            this.panAngle = panAngle;
            this.tiltAngle = tiltAngle;
            this.detectionConfidence = detectionConfidence;
            this.landmarkingConfidence = landmarkingConfidence;
            this.joyLikelihood = joyLikelihood;
            this.sorrowLikelihood = sorrowLikelihood;
            this.angerLikelihood = angerLikelihood;
            this.surpriseLikelihood = surpriseLikelihood;
            this.underExposedLikelihood = underExposedLikelihood;
            this.blurredLikelihood = blurredLikelihood;
            this.headwearLikelihood = headwearLikelihood;
        }

        public FaceAnnotation(BoundingPoly boundingPoly, BoundingPoly fdBoundingPoly, Landmark[] landmarks, Float rollAngle, Float panAngle, Float tiltAngle, Float detectionConfidence, Float landmarkingConfidence, Likelihood joyLikelihood, Likelihood sorrowLikelihood, Likelihood angerLikelihood, Likelihood surpriseLikelihood, Likelihood underExposedLikelihood, Likelihood blurredLikelihood, Likelihood headwearLikelihood, int mask, DefaultConstructorMarker marker) {
            // Bits follow parameter order from 1 for boundingPoly up to 0x4000 for
            // headwearLikelihood, each doubling; for example mask 0x108 (264) nulls rollAngle (bit
            // 8) and joyLikelihood (bit 0x100) and keeps the other thirteen.
            this((mask & 1) != 0 ? (BoundingPoly) null : boundingPoly,
                    (mask & 2) != 0 ? (BoundingPoly) null : fdBoundingPoly,
                    (mask & 4) != 0 ? (Landmark[]) null : landmarks,
                    (mask & 8) != 0 ? (Float) null : rollAngle,
                    (mask & 0x10) != 0 ? (Float) null : panAngle,
                    (mask & 0x20) != 0 ? (Float) null : tiltAngle,
                    (mask & 0x40) != 0 ? (Float) null : detectionConfidence,
                    (mask & 0x80) != 0 ? (Float) null : landmarkingConfidence,
                    (mask & 0x100) != 0 ? (Likelihood) null : joyLikelihood,
                    (mask & 0x200) != 0 ? (Likelihood) null : sorrowLikelihood,
                    (mask & 0x400) != 0 ? (Likelihood) null : angerLikelihood,
                    (mask & 0x800) != 0 ? (Likelihood) null : surpriseLikelihood,
                    (mask & 0x1000) != 0 ? (Likelihood) null : underExposedLikelihood,
                    (mask & 0x2000) != 0 ? (Likelihood) null : blurredLikelihood,
                    (mask & 0x4000) != 0 ? (Likelihood) null : headwearLikelihood);
        }

        public FaceAnnotation() {
            // 32767 is 0x7FFF, the fifteen lowest bits, one per parameter, so every field starts
            // null.
            this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 32767, null);
        }
    }
}
