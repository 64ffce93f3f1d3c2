// Rewrites pre-AndroidX AARs (android.support.*) to AndroidX, as the Android build's Jetifier does.
// Run by android-prep.sh: JETIFY_IN=A.aar JETIFY_OUT=B.aar jshell --class-path "target/jetifier/*" build/jetify.jsh
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
var config = ConfigParser.INSTANCE.loadDefaultConfig();
var processor = Processor.Companion.createProcessor3(config, false, false, false, false, false, null);
processor.transform2(java.util.Set.of(new FileMapping(new java.io.File(System.getenv("JETIFY_IN")), new java.io.File(System.getenv("JETIFY_OUT")))), false, false);
/exit
