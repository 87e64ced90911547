/*
 * Serves mock responses for HTTP requests from JSON files in the app's assets. A companion map
 * pairs request paths with asset file names. doMock logs the request query, reads the named file
 * as text, and wraps it with the request into a MockResult.
 */
package mock.com.seewo.eclass.studentzone.services

import android.content.Context
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.common.Logger
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.jvm.JvmField
import mock.com.seewo.eclass.studentzone.MockRequest
import mock.com.seewo.eclass.studentzone.MockResult
import mock.com.seewo.eclass.studentzone.annotation.MockMap
import okhttp3.Request

/**
 * mock 服务
 */
class MockService {
    /**
     * JvmField makes the map a static field of MockService, which is where the field-targeted
     * MockMap annotation is placed.
     */
    companion object {

        /**
         * 请求路径到 assets 中 mock json 文件名的映射
         */
        @MockMap
        @JvmField
        val mockRequestMap = mutableMapOf(
            "/api/teaching/v1/message/learning" to "learningStatus.json",
            "/api/statistics/v1/students/learn/studyNum" to "learningLineChart.json",
            "/api/statistics/v1/students/learn/chapterGrasp" to "chapterGrasp.json")

    }

    fun doMock(request: Request, jsonFileName: String): MockResult {
        val q = MockRequest.getQuery(request)
        Logger.i("Mock", "query: $q")

        val json = getJson(jsonFileName, InitContentProvider.getAppContext())
        return MockResult.create(request, json)
    }


    /**
     * Reads the asset line by line and joins the lines without their newlines. On an IOException
     * it returns whatever was read before the failure, which may be empty.
     */
    private fun getJson(fileName: String, context: Context): String {
        var stringBuilder: StringBuilder = StringBuilder()
        try {
            var assetManager = context.assets
            var bf = BufferedReader(InputStreamReader(
                    assetManager.open(fileName)));
            var line = bf.readLine()
            while (line != null) {
                stringBuilder.append(line)
                line = bf.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

}
