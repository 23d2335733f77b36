package com.eltavel.outpatient.web.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MybatisPlusConfig {

    /**
     * Serves the IPage queries; PageHelper serves PageHelper.startPage. PageHelper brings a newer
     * JSqlParser than this MyBatis-Plus parses count queries with, so counts wrap the query as it is.
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The MariaDB dialect renders pages as LIMIT clauses.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB) {
            @Override
            protected String autoCountSql(boolean optimizeCountSql, String sql) {
                // Ignores optimizeCountSql: the count is SELECT COUNT(*) over the whole query as a
                // subquery, with its ORDER BY and joins kept.
                return lowLevelCountSql(sql);
            }
        });
        return interceptor;
    }
}
