package com.eltavel.outpatient.web;

import com.eltavel.outpatient.api.model.OutIcdItem;
import com.eltavel.outpatient.data.repository.OutIcdItemMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@AutoConfigureMockMvc
class OutpatientApplicationTests {

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private OutIcdItemMapper outIcdItemMapper;

    @Test
    void startsAndAnswersFromTheDatabase() throws Exception {
        String code = "T" + System.nanoTime();
        OutIcdItem item = new OutIcdItem();
        item.setTenantId(7);
        item.setIcdCode(code);
        item.setIcdName("启动检查" + code);
        item.setStatus((byte) 1);
        outIcdItemMapper.insert(item);

        mockMvc.perform(post("/outIcdItem/v1/queryIcd").header("tenant-id", "7")
                        .contentType(MediaType.APPLICATION_JSON).content("{\"icdSerch\":\"" + code + "\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.list[*].icdCode", hasItem(code)));
    }
}
